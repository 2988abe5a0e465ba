/*
 * Shows and edits the contact-history records that belong to one parent, chosen by parentID and
 * parentType, in a four-column Swing table. An inner table model holds each record twice: once as
 * display values and once as hidden key values, in two vectors kept in step by row index. find
 * reloads the model from tblContactHistory joined to tblContact, sorted by the clicked header
 * column. A double-click or Enter on a row opens a task dialog for type 7 rows, or a
 * contact-history details dialog for any other type. Those dialogs call back into saveDetails,
 * which writes values into the model or the task tables. The model's save then turns each modified
 * row into an insert or an update, and importEmails and contactEmailSent write email, attachment
 * and history rows directly, commit, and reload.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentsIterator;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table has no row sorter, so a view row index is also the model row index, and the code uses
 * one for the other throughout. selectedRow, previousSelectedRow, parentID, parentType, details,
 * taskDetails and deletedRows are shared by the listeners, the dialog callbacks and the model.
 */
class ContactHistory extends JPanel {
	/**
	 * Mode codes passed to ContactHistoryDetails and tested by the private saveDetails.
	 * CREATE_CONTACT inserts a new model row, and any other mode edits the row it is given.
	 */
	public static final byte VIEW_CONTACT=0;
	public static final byte CREATE_CONTACT=1;
	
	/**
	 * The field initialisers run in the order written, and the table and scroll pane wrap the
	 * objects created just above them, so the model must come first.
	 */
	private ContactHistoryModel contactHistoryModel=new ContactHistoryModel();
	private JTable contactHistoryTable=new JTable(contactHistoryModel);
	private JScrollPane contactHistoryTableScrollPane=new JScrollPane(contactHistoryTable);
	private JButton deleteButton=new JButton(Images.deleteIcon);
	
	/**
	 * A model column index. Values 0, 1 and 2 each add an ORDER BY clause in executeQuery, while
	 * column 3 (Notes) adds none. The starting pair 0 and "desc" lists the newest contacts first.
	 */
	private int sortColumn=0;
	/**
	 * Only ever "asc" or "desc", because it is pasted straight into the ORDER BY clause.
	 */
	private String sortDirection="desc";
	/**
	 * The lowest selected row index, updated by the selection listener. It is -1 while nothing is
	 * selected.
	 */
	private int selectedRow=0;
	/**
	 * The row that was selected before the latest selection change. The Enter handlers open this
	 * row because JTable's default Enter key binding moves the selection down one row on key
	 * press, before keyTyped runs.
	 */
	private int previousSelectedRow=0;
	private int contactRow=0;
	private Object parent;
	private JFrame parentFrame;
	/**
	 * parentID and parentType form the WHERE filter in executeQuery, and imported email history
	 * rows also store parentID as their ParentID. Both keep their last values, so header clicks
	 * and refreshes reuse them.
	 */
	private long parentID=0;
	private int parentType=0;
	/**
	 * At most one details dialog and one task dialog are held here. Each time a row is opened or
	 * added, both are closed first.
	 */
	private ContactHistoryDetails details;
	private TaskDetails taskDetails;
	
	/**
	 * Set when deleteRow removes a row from the database, so that modified() reports pending work
	 * even though modifiedRows is empty. It is reset by clear, find and save.
	 */
	private boolean deletedRows=false;

	/**
	 * parentFrame owns every dialog and shows the wait cursor during long steps. Nearly every
	 * method calls setCursor on it, so it has to be non-null.
	 */
	ContactHistory(Object parent,JFrame parentFrame) {
		this.parent=parent;
		this.parentFrame=parentFrame;
		
		JPanel controlPanel=setupControlPanel();
		resultsTable();
		
		setLayout(new BorderLayout(0,5));
		add(controlPanel,BorderLayout.NORTH);
		add(contactHistoryTableScrollPane,BorderLayout.CENTER);
		
		setBorder(new EmptyBorder(5,5,5,5));
	}
	
	/**
	 * Builds the toolbar that holds only the delete button. After a yes answer, delete runs only
	 * when Params.navigation.actionSave returns true, and any exception from either call is shown
	 * in an error dialog. Nothing in this handler commits the database deletes itself.
	 */
	private JPanel setupControlPanel() {
		deleteButton.setMaximumSize(new Dimension(22,22));
		deleteButton.setPreferredSize(new Dimension(22,22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					// showConfirmDialog returns YES_OPTION only for the yes button, so closing the
					// dialog or answering no does nothing.
					int option=JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (option==JOptionPane.YES_OPTION) {
						try {
							if (Params.navigation.actionSave()) {
								delete();
							}
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
						}
					}					
				}
			}
		);
		
		JPanel controlPanel=new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		controlPanel.add(deleteButton);
		
		return controlPanel;
	}
	
	/**
	 * Sets up the table's size, columns and listeners. The doubled row height leaves room for two
	 * lines of notes in column 3.
	 */
	private void resultsTable() {	
		contactHistoryTable.setPreferredScrollableViewportSize(new Dimension(730,75));
		setColumnSizes();
		setColumnCells();
		contactHistoryTable.setShowHorizontalLines(false);
		contactHistoryTable.setRowHeight(contactHistoryTable.getRowHeight()*2);
		
		JTableHeader th=contactHistoryTable.getTableHeader();
		// A single click on a header re-sorts the data through find. Clicking the current column
		// flips the direction, and clicking another column starts ascending. For example, from the
		// initial 0 and desc, a click on Date/Time gives ascending, and a click on Contact Name
		// then gives column 1 ascending.
		th.addMouseListener(
			new MouseAdapter() {
			    public void mouseClicked(MouseEvent e) {
			        TableColumnModel columnModel=contactHistoryTable.getColumnModel();
			        // getColumnIndexAtX returns -1 for a click to the right of the last column,
			        // and convertColumnIndexToModel passes a negative index through, so such
			        // clicks are ignored by the check below.
			        int viewColumn=columnModel.getColumnIndexAtX(e.getX());
			        int column=contactHistoryTable.convertColumnIndexToModel(viewColumn);
			        if ((e.getClickCount()==1) && (column!=-1)) {
			        	if (column==sortColumn) {
			        		if (sortDirection.equals("asc")) sortDirection="desc";
			        		else sortDirection="asc";
			        	}
			        	else sortDirection="asc";
			        	sortColumn=column;
			        	find();
			        }
			    }
			}
		);
		
		// Keeps selectedRow and previousSelectedRow current. This also fires when
		// viewContactDetail clears and re-selects a row, and clearing the selection briefly sets
		// selectedRow to -1.
		contactHistoryTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
		        public void valueChanged(ListSelectionEvent e) {
		        	previousSelectedRow=selectedRow;
		        	selectedRow=((ListSelectionModel)e.getSource()).getMinSelectionIndex();
		        }
		    }
		);
		
		// Opens the row under the selection on a double-click. By the time the second click
		// arrives, the first click has already selected that row.
		contactHistoryTable.addMouseListener(
			new MouseAdapter() {
			    public void mouseClicked(MouseEvent e) {
			    	if (e.getClickCount()==2) {
			    		viewContactDetail(selectedRow);
			    	}
			    }
			}
		);

		// keyTyped receives '\n' for Enter after the table's own Enter action has moved the
		// selection, so the earlier row is the one opened.
		contactHistoryTable.addKeyListener(
			new KeyAdapter() {
			    public void keyTyped(KeyEvent ke) {
			        if (ke.getKeyChar()=='\n')
			        	viewContactDetail(previousSelectedRow);
			    }
			}
		);
	}
	
	/**
	 * The widths 120+100+150+360 add up to 730, which matches the preferred viewport width. This
	 * is re-applied after every fireTableChanged(null), because JTable treats a null event as a
	 * structure change and rebuilds its columns with default widths.
	 */
	private void setColumnSizes() {
		TableColumn column=null;
		
		column=contactHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(120);
		
		column=contactHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		
		column=contactHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(150);
		
		column=contactHistoryTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(360);
	}
	
	/**
	 * Installs the header renderer and a renderer per column, with a tooltip and alignment for
	 * each. Like the widths, this must be re-applied after each column rebuild, or the columns
	 * fall back to default renderers and the notes editor is lost.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer=contactHistoryTable.getTableHeader().getDefaultRenderer();
		// getDefaultRenderer depends on the look and feel, so the tooltip and centring are set
		// only when it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contact History");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		
		MyDefaultCellRenderer renderer=new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer=new MultiLineCellRenderer();
		MultiLineCellEditor editor=null;
		
		renderer=new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact date/time");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		contactHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
		renderer=new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact name");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		renderer=new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact type");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactHistoryTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		
		// The notes column uses a multi-line renderer and editor. It is the only column
		// isCellEditable allows, and edits made there reach the model's setValueAt, which marks
		// the row modified.
		multiLineRenderer=new MultiLineCellRenderer(false,false);
		multiLineRenderer.setToolTipText("Contact notes");
		contactHistoryTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);
		editor=new MultiLineCellEditor(parentFrame,"Contact notes",false,false);
		// The editor gets the same double-click and Enter handlers as the table, so these gestures
		// still open the details while the notes cell is being edited.
		editor.addMouseListener(
			new MouseAdapter() {
			    public void mouseClicked(MouseEvent e) {
			    	if (e.getClickCount()==2) {
			    		viewContactDetail(selectedRow);
			    	}
			    }
			}
		);
		editor.addKeyListener(
			new KeyAdapter() {
			    public void keyTyped(KeyEvent ke) {
			        if (ke.getKeyChar()=='\n')
			        	viewContactDetail(previousSelectedRow);
			    }
			}
		);
		contactHistoryTable.getColumnModel().getColumn(3).setCellEditor(editor);
	}
	
	//------------------------------------------------------------
	// Format the contact type
	//------------------------------------------------------------
	public static String formatContactType(int type,int madeOrReceived,String userID) {
		String contactType=Params.contactTypes[type];
		if (type==3) {
			contactType+=" call";
			if (madeOrReceived==1) contactType+=" made";
			else contactType+=" received";
		}
		else if (type==5) {
			contactType+=" held";
		}
		else if (type==7) {
			contactType+=" added";
		}
		else {
			if (madeOrReceived==1) contactType+=" sent";
			else contactType+=" received";
		}
		// The user is named only when userID is non-null, non-empty and not "SYSTEM".
		if ((userID!=null) && (!userID.equals("")) && (!userID.equals("SYSTEM"))) contactType+=" by "+userID;
		
		return contactType;
	}
	
	//------------------------------------------------------------
	// View the details of the given row
	//------------------------------------------------------------
	private void viewContactDetail(int rowId) {
		DateTimeField contactDateTime=new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);   //force default
		
		if (details!=null) details.close();
		if (taskDetails!=null) taskDetails.close();
		
		long contactID=0;
		String contactEmailAddress="";
		int contactType=0;
		
		if (contactHistoryModel.getRowCount()>0) {
			// Clearing the selection first leaves only this row highlighted. Both calls also fire
			// the selection listener, so selectedRow ends up equal to rowId.
			contactHistoryTable.clearSelection();
			contactHistoryTable.addRowSelectionInterval(rowId,rowId);
			
			contactID=((Long)contactHistoryModel.getKeyValueAt(rowId,1)).longValue();
			contactEmailAddress=(String)contactHistoryModel.getKeyValueAt(rowId,7);
			contactType=((Integer)contactHistoryModel.getKeyValueAt(rowId,2)).intValue();
			
			parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Type 7 rows are task records, the ones formatContactType labels " added". They are
			// shown through the task dialog, which is keyed by taskID in key column 9.
			if (contactType==7) {
				final byte VIEW_TASK=0;
				long taskID=((Long)contactHistoryModel.getKeyValueAt(rowId,9)).longValue();
				LightDateField taskDate=new LightDateField();
				LightDateTimeField taskTime=new LightDateTimeField();
				taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);   //force default
				taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);   //force default
				taskTime.setShowDatePart(false);
				
				String contactDetails="";
				int taskType=0;
				int taskDuration=0;
				String userID="";
				String taskNotes="";
				String postTaskNotes="";
				boolean reminder=false;
				int reminderValue=0;
				boolean reminderDismissed=false;
				boolean closed=false;
				String brandsDiscussed="";
				Vector<Long> brandsDiscussedIDs=new Vector<Long>();
					
				// The left joins still return the task row when it has no contact or no user. Only
				// the first result row is read.
				String query=" select tblTask.TaskType,"+
							 "        tblTask.TaskDate,"+
							 "        tblTask.TaskTime,"+
							 "        tblTask.TaskDuration,"+
							 "        tblContact.Salutation,"+
							 "        tblContact.Forenames,"+
							 "        tblContact.Surname,"+
							 "        tblContact.Telephone,"+
							 "        tblTask.UserID,"+
							 "        tblUser.UserName,"+
							 "        tblTask.Reminder,"+
							 "        tblTask.ReminderValue,"+
							 "        tblTask.ReminderDismissed,"+
							 "        tblTask.Closed,"+
							 "        tblTask.Notes,"+
							 "        tblTask.PostTaskNotes"+
							 " from   (tblTask left join tblContact on"+
							 "         tblContact.ID=tblTask.ContactID)"+
							 "        left join tblUser on"+
							 "        tblUser.UserID=tblTask.UserID"+
							 " where  tblTask.ID="+taskID;
				try {
					ResultSet resultSet=Params.db_statement.executeQuery(query);
					// When no task row is found, the defaults set above (zeros, empty strings and
					// false) go to the dialog.
					if (resultSet.next()) {
						taskType=resultSet.getInt(1);
						taskDate.setDate(resultSet.getDate(2));
						taskTime.setDateTime(resultSet.getTimestamp(3));
						taskDuration=resultSet.getInt(4);
						String salutation=resultSet.getString(5);
						String forenames=resultSet.getString(6);
						String surname=resultSet.getString(7);
						String telephone=resultSet.getString(8);
						userID=resultSet.getString(9);
						String userName=resultSet.getString(10);
						String rem=resultSet.getString(11);
						reminderValue=resultSet.getInt(12);
						String dismissed=resultSet.getString(13);
						String taskClosed=resultSet.getString(14);
						taskNotes=resultSet.getString(15);
						postTaskNotes=resultSet.getString(16);
						
						if (salutation!=null) salutation=salutation.trim();
						if (forenames!=null) forenames=forenames.trim();
						if (surname!=null) surname=surname.trim();
						if (telephone!=null) telephone=telephone.trim();
						if (userID!=null) userID=userID.trim();
						if (userName!=null) userName=userName.trim();
						if (taskNotes!=null) taskNotes=taskNotes.trim();
						if (postTaskNotes!=null) postTaskNotes=postTaskNotes.trim();
						// Flags are stored as "T" or "F" text. Anything other than "T", including
						// null, counts as false.
						if ((rem!=null) && (rem.equals("T"))) reminder=true;
						if ((dismissed!=null) && (dismissed.equals("T"))) reminderDismissed=true;
						if ((taskClosed!=null) && (taskClosed.equals("T"))) closed=true;
						
						// The dialog shows the formatted name, with " (Tel:" plus the number plus
						// ")" appended only when a non-empty telephone was stored.
						String contactName=Params.formatName(salutation,forenames,surname);
						if ((telephone!=null) && (!telephone.equals("")))
							contactName+=" (Tel:"+telephone+")";
						
						contactDetails=contactName;
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
				}
				
				// Collects the task's brands into two parallel results: the ID vector and one
				// comma-separated name string. For example, brands named A and B give "A, B" and
				// IDs [idA, idB], in the order the database returns them, since there is no ORDER
				// BY.
				query=" select tblBrand.ID,"+
					  "        tblBrand.Name"+
					  " from   tblTaskBrand,"+
					  "        tblBrand"+
					  " where  tblBrand.ID=tblTaskBrand.BrandID and"+
					  "        tblTaskBrand.TaskID="+taskID;
				try {
					ResultSet resultSet=Params.db_statement.executeQuery(query);
					while (resultSet.next()) {
						long brandID=resultSet.getLong(1);
						String brandName=resultSet.getString(2);
						if (brandName!=null) brandName=brandName.trim();
						
						brandsDiscussedIDs.addElement(new Long(brandID));
						// The separator goes in only before the second and later names, so there
						// is no leading comma.
						if (!brandsDiscussed.equals("")) brandsDiscussed+=", ";
						brandsDiscussed+=brandName;
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
				}
				
				// The dialog is given this panel and rowId. saveDetails(Byte,Integer) later reads
				// contactID and taskID from the keys of the row number it receives.
				taskDetails=new TaskDetails(this,VIEW_TASK,rowId,parentFrame,false);
				
				taskDetails.viewDetails(
					contactID,
					contactDetails,
					taskType,
					taskDate.getDate(),
					taskTime.getDateTime(),
					taskDuration,
					userID,
					taskNotes,
					postTaskNotes,
					reminder,
					reminderValue,
					reminderDismissed,
					closed,
					brandsDiscussed,
					brandsDiscussedIDs
				);
			}
			else {
				// Opened in VIEW_CONTACT mode for rowId, with the contact's email address taken
				// from key column 7.
				details=new ContactHistoryDetails(this,parentFrame,contactID,VIEW_CONTACT,rowId,contactEmailAddress);  //view details
				
				// The dialog's date/time is parsed back from the text shown in column 0, and a
				// parse failure is silently ignored.
				try {contactDateTime.setDateTime((String)contactHistoryModel.getValueAt(rowId,0));} catch (Exception ex) {}
				int madeOrReceived=((Integer)contactHistoryModel.getKeyValueAt(rowId,3)).intValue();
				String userID=(String)contactHistoryModel.getKeyValueAt(rowId,4);
				String contactNotes=(String)contactHistoryModel.getValueAt(rowId,3);
				String filename=(String)contactHistoryModel.getKeyValueAt(rowId,5);
				long emailID=((Long)contactHistoryModel.getKeyValueAt(rowId,6)).longValue();
				long letterID=((Long)contactHistoryModel.getKeyValueAt(rowId,8)).longValue();
				
				details.viewDetails(
					contactDateTime.getDateTime(),
					contactType,
					madeOrReceived,
					userID,
					contactNotes,
					filename,
					emailID,
					letterID
				);
			}

			// The default cursors are restored only on this non-empty path, which is also the only
			// path that set the wait cursors.
			parentFrame.setCursor(Cursor.getDefaultCursor());
			contactHistoryTable.setCursor(Cursor.getDefaultCursor());
		}
	}

	//------------------------------------------------------------
	// Add a contact detail
	//------------------------------------------------------------
	private void addContactDetail(int rowId,long contactID,String contactEmailAddress) {
		DateTimeField contactDateTime=new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);  //force default
		
		if (details!=null) details.close();
		if (taskDetails!=null) taskDetails.close();
		
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		details=new ContactHistoryDetails(this,parentFrame,contactID,CREATE_CONTACT,rowId,contactEmailAddress);
		details.addDetails();
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.setCursor(Cursor.getDefaultCursor());
	}
	
	//------------------------------------------------------------
	// Import emails selected from an outlook account
	//------------------------------------------------------------
	public void importEmails(long contactID,String contactEmailAddress) throws Exception {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			ImportEmail importEmail=new ImportEmail(parentFrame);
			// When selectEmail returns false, nothing is read, written or committed.
			if (importEmail.selectEmail(contactEmailAddress)) {
				Outlook outlookApplication=new Outlook();
				// Both values come from the current Outlook user's getName. A message whose sender
				// name equals it is treated as sent by the user.
				String userEmailName=outlookApplication.getCurrentUser().getName();
				String userEmailAddress=outlookApplication.getCurrentUser().getName();
				
				Vector<Object> messages=importEmail.getSelectedEmails();
				DateTimeField sentDate=new DateTimeField();
				sentDate.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);	//force default
				// The selected messages are held as plain Objects and cast to OutlookMail at each
				// use.
				for (int msg=0;msg<messages.size();msg++) {
					Object message=messages.elementAt(msg);
					
					String fromList="";
					String toList="";
					String ccList="";
					String bccList="";
					String subject="";
					String messageText="";
					boolean attachment=false;
					Vector<EmailAttachmentFile> attachmentFiles=new Vector<EmailAttachmentFile>();
					int importanceType=0;
					
					fromList=((OutlookMail)message).getSenderName();
					toList=((OutlookMail)message).getTo();
					ccList=((OutlookMail)message).getCC();
					bccList=((OutlookMail)message).getBCC();
					subject=((OutlookMail)message).getSubject();
					messageText=((OutlookMail)message).getHTMLBody();
							
					if (((OutlookMail)message).getAttachmentsCount()>0) attachment=true;
					sentDate.setDateTime(((OutlookMail)message).getReceivedTime());
				
					// Importance is stored as 1 for HIGH, 2 for LOW and 0 for NORMAL. Any other
					// value keeps the initial 0.
					if (((OutlookMail)message).getImportance()==ImportanceType.HIGH) importanceType=1;
					if (((OutlookMail)message).getImportance()==ImportanceType.LOW) importanceType=2;
					if (((OutlookMail)message).getImportance()==ImportanceType.NORMAL) importanceType=0;
					
					boolean received=true;
					if ((fromList.equals(userEmailName)) || (fromList.equals(userEmailAddress))) received=false;
					
					// Creating a throwaway temp file and taking its parent folder gives the system
					// temp directory path.
					String tempDir=java.io.File.createTempFile("tmp","tmp").getParentFile().getPath(); //tempDir is temp folder on your system
					AttachmentsIterator iterator=((OutlookMail)message).getAttachments().iterator();
					while (iterator.hasNext()) {
					    OutlookAttachment attachFile=iterator.nextItem();
					    // attachmentTarget keeps only the base name and refuses any name that
					    // would land outside the temp directory.
					    File attachmentFile=attachmentTarget(tempDir,attachFile.getFileName());
					    attachFile.saveAsFile(attachmentFile);
					    // The content ID is kept with the saved file so that "cid:" image
					    // references in the HTML body can be matched to it below.
					    attachmentFiles.addElement(new EmailAttachmentFile(attachmentFile,attachFile.getContentId()));
					}
					
					// Each header field is cut to its first 200 characters before quoting, so the
					// length limit applies to the raw text. For example, a 250-character subject
					// keeps characters 0 to 199. StringBuffer.setLength drops everything past the
					// new length.
					if ((fromList!=null) && (fromList.length()>200)) {
						StringBuffer hold=new StringBuffer(fromList);
						hold.setLength(200);
						fromList=hold.toString();
					}
					if ((toList!=null) && (toList.length()>200)) {
						StringBuffer hold=new StringBuffer(toList);
						hold.setLength(200);
						toList=hold.toString();
					}
					if ((ccList!=null) && (ccList.length()>200)) {
						StringBuffer hold=new StringBuffer(ccList);
						hold.setLength(200);
						ccList=hold.toString();
					}
					if ((bccList!=null) && (bccList.length()>200)) {
						StringBuffer hold=new StringBuffer(bccList);
						hold.setLength(200);
						bccList=hold.toString();
					}
					if ((subject!=null) && (subject.length()>200)) {
						StringBuffer hold=new StringBuffer(subject);
						hold.setLength(200);
						subject=hold.toString();
					}
					
					// Non-null values become quoted SQL literals. A null stays null, and string
					// concatenation then writes the word null into the statement, which SQL reads
					// as NULL.
					if (fromList!=null) fromList="'"+StringManager.SQLStringFormat(fromList)+"'";
					if (toList!=null) toList="'"+StringManager.SQLStringFormat(toList)+"'";
					if (ccList!=null) ccList="'"+StringManager.SQLStringFormat(ccList)+"'";
					if (bccList!=null) bccList="'"+StringManager.SQLStringFormat(bccList)+"'";
					if (subject!=null) subject="'"+StringManager.SQLStringFormat(subject)+"'";
					
					String attachments="'F'";
					if (attachment) attachments="'T'";
					
					String saveStatement="";
					// The email ID is drawn before the body is rewritten because the local image
					// paths include the emailID folder name.
					long emailID=IDGenerator.getID("tblEmail","ID");

					File directory,attachmentFile,emailAttachment;
					int index=0;
					while(true) {
						int ind=messageText.indexOf("<img",index);					//webstandard
						if (ind<0) {
							ind=messageText.indexOf("<IMG",index);					//upper case
							if (ind<0) break;
							index=ind;
						}
						else index=ind;
						
						ind=messageText.indexOf("src",index);						//webstandard
						if (ind<0) {
							ind=messageText.indexOf("SRC",index);					//upper case
							if (ind<0) break;
							index=ind;
						}
						else index=ind;
						
						index=messageText.indexOf("\"",index);
						index++;
						int end=messageText.indexOf("\"",index);
						String imageFilename=messageText.substring(index,end);
						for (int i=0;i<attachmentFiles.size();i++) {
							File f=attachmentFiles.elementAt(i).getAttachmentFile();
							String contentID="cid:"+attachmentFiles.elementAt(i).getContentID();
							
							if ((imageFilename.indexOf(f.getName())>=0) || (imageFilename.equalsIgnoreCase(contentID))) {
								// When the attachment directory is relative, a relative File
								// resolves against user.dir, so this names the same folder the
								// attachments are copied into further down.
								directory=new File(System.getProperty("user.dir"),Params.attachmentDirectory);
								directory=new File(directory,""+emailID);
								imageFilename=new File(directory,f.getName()).getPath();
								break;
							}
						}
						messageText=messageText.substring(0,index)+"file://"+imageFilename+messageText.substring(end);
					}
					if (messageText!=null) messageText="'"+StringManager.SQLStringFormat(messageText)+"'";
					
					// MessageContentType is fixed to text/html because the HTML body is what gets
					// stored.
					saveStatement=" insert into tblEmail	(ID,"+
								  "	 FromList,"+
								  "	 ToList,"+
								  "	 CCList,"+
								  "	 BCCList,"+
								  "	 Subject,"+
								  "	 SentReceivedDate,"+
								  "	 MessageContentType,"+
								  "	 Attachments,"+
								  "	 Importance,"+
								  "	 MessageText) values ("+
								  emailID+","+
								  fromList+","+
								  toList+","+
								  ccList+","+
								  bccList+","+
								  subject+","+
								  sentDate.getDBDateTime()+","+
								  "'text/html',"+
								  attachments+","+
								  importanceType+","+
								  messageText+
								  ")";
					Params.db_statement.executeUpdate(saveStatement);
					
					// Copies each saved attachment into attachmentDirectory/emailID, creating the
					// folder if needed, and records its path. AttachmentID numbers run from 1 in
					// attachment order, so three files get 1, 2 and 3.
					if ((attachmentFiles!=null) && (!attachmentFiles.isEmpty())) {
						directory=new File(Params.attachmentDirectory,""+emailID);
	
						if (!directory.exists()) FileManager.createDirectory(directory);
						for (int i=0;i<attachmentFiles.size();i++) {
							emailAttachment=attachmentFiles.elementAt(i).getAttachmentFile();
							attachmentFile=new File(directory,emailAttachment.getName());
							FileManager.copyFile(emailAttachment,attachmentFile);
							int attachmentID=i+1;
							
							saveStatement=" insert into tblEmailAttachment	(EmailID,"+
										  "	 AttachmentID,"+
										  "	 Filename) values ("+
										  emailID+","+
										  attachmentID+","+
										  "'"+StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath()))+"')";
							Params.db_statement.executeUpdate(saveStatement);
						}
					}
					
					// The next per-contact history ID is max(ID)+1. It is read inside the same
					// uncommitted transaction, so rows inserted for earlier messages in this loop
					// are counted.
					int ID=getContactHistoryID(contactID);
					
					// Direction 2 (received) is the default, and 1 (sent) is used when the sender
					// is the current user. This matches formatContactType, where 1 means outgoing.
					byte contactDirection=2;
					String contactNotes="Email received from the contact\nSubject: "+subject;
					if (!received) { 
						contactDirection=1;
						contactNotes="Email sent to the contact\nSubject: "+subject;
					}
					contactNotes="'"+StringManager.SQLStringFormat(contactNotes)+"'";
					
					// ContactType 1 is the email type, the one deleteRow treats as an email when
					// cleaning up. EmailID links the history row to the tblEmail row inserted
					// above.
					saveStatement=" insert into tblContactHistory	(ContactID,"+
								  "	 ID,"+
								  "	 ParentID,"+
								  "	 ContactDateTime,"+
								  "	 ContactType,"+
								  "	 MadeOrReceived,"+
								  "	 UserID,"+
								  "	 ContactNotes,"+
								  "	 EmailID) values ("+
								  contactID+","+
								  ID+","+
								  parentID+","+
								  sentDate.getDBDateTime()+","+
								  "1,"+
								  contactDirection+","+
								  "'"+Params.userID+"',"+
								  contactNotes+","+
								  emailID+
								  ")";
					Params.db_statement.executeUpdate(saveStatement);
				}
				
				// One commit for all messages, so a failure on any message rolls back every
				// message not yet committed in this call.
				Params.db.commit();
				
				//refresh
				find();
			}
		}
		catch (SQLException ex) {
			// SQL errors are re-thrown with their SQL state and vendor code in the message, and
			// other exceptions are re-thrown unchanged, both after a best-effort rollback.
			try {Params.db.rollback();} catch (SQLException ex2) {}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			throw ex;
		}
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
	}
	
	//------------------------------------------------------------
	// File for an attachment name within the given directory
	//------------------------------------------------------------
	private static File attachmentTarget(String directory,String name) throws IOException {
		String baseName=new File(name).getName();
		File dir=new File(directory).getCanonicalFile();
		File target=new File(dir,baseName);
		if (!dir.equals(target.getCanonicalFile().getParentFile()))
			throw new IOException("Invalid attachment filename: "+name);
		return new File(directory,baseName);
	}
	
	//------------------------------------------------------------
	// Called when the details dialog is closed
	//------------------------------------------------------------
	public void dialogClosed() {
		setColumnSizes();
		setColumnCells();
		details=null;
		
		requestFocus();
	}
	
	public void dialogClosed(Byte mode,Integer row) {
		//do nothing as taken care of in overloaded version of dialogClosed
	}
	
	//------------------------------------------------------------
	// Called on save of a task viewed from here
	//------------------------------------------------------------
	public void saveDetails(Byte modeParam,Integer rowParam) {
		modeParam.byteValue();
		int rowId=rowParam.intValue();

		// Both IDs come from the row's keys. contactID links the follow-up task, and taskID
		// selects the task to update.
		long contactID=((Long)contactHistoryModel.getKeyValueAt(rowId,1)).longValue();
		long taskID=((Long)contactHistoryModel.getKeyValueAt(rowId,9)).longValue();
		LightDateField taskDate=new LightDateField();
		LightDateTimeField taskTime=new LightDateTimeField();
		LightDateTimeField reminderDateTime=new LightDateTimeField();
		taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);				//force default
		taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);	//force default
		reminderDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);	//force default
	
		int taskType=taskDetails.getTaskType();
		taskDate.setDate(taskDetails.getTaskDate());
		taskTime.setDateTime(taskDetails.getTaskTime());
		int taskDuration=taskDetails.getTaskDuration();
		String userID=taskDetails.getUserID();
		String userName=taskDetails.getUserName();
		String taskNotes=taskDetails.getTaskNotes();
		String postTaskNotes=taskDetails.getPostTaskNotes();
		boolean rem=taskDetails.getReminder();
		int reminderValue=taskDetails.getReminderValue();
		boolean dismissed=taskDetails.getReminderDismissed();
		boolean taskClosed=taskDetails.getClosed();
		Vector<Long> brandsDiscussedIDs=taskDetails.getBrandsDiscussedIDs();
		taskDetails.getBrandsDiscussed();

		// Text fields become quoted SQL literals after trimming, and a null stays null so the
		// statement writes NULL.
		if (userID!=null) userID="'"+StringManager.SQLStringFormat(userID.trim())+"'";
		if (taskNotes!=null) taskNotes="'"+StringManager.SQLStringFormat(taskNotes.trim())+"'";
		if (postTaskNotes!=null) postTaskNotes="'"+StringManager.SQLStringFormat(postTaskNotes.trim())+"'";
		String closed="'F'";
		if (taskClosed) closed="'T'";
		String reminder="'F'";
		if (rem) reminder="'T'";
		String reminderDismissed="'F'";
		if (dismissed) reminderDismissed="'T'";
		
		// The reminder field is loaded by re-parsing the task time's text, and a parse failure is
		// ignored. The next line then calls add on the Calendar that getDateTime returns, moving
		// it back by reminderValue minutes.
		try {reminderDateTime.setDateTime(taskTime.getText());} catch (Exception ex) {}
		reminderDateTime.getDateTime().add(Calendar.MINUTE,reminderValue*-1);		
		
		String saveStatement=" update tblTask set"+
							 "    TaskType="+taskType+","+
							 "	  TaskDate="+taskDate.getDBDate()+","+
							 "	  TaskTime="+taskTime.getDBDateTime()+","+
							 "	  TaskDuration="+taskDuration+","+
							 "	  UserID="+userID+","+
							 "	  Reminder="+reminder+","+
							 "	  ReminderValue="+reminderValue+","+
							 "	  ReminderDateTime="+reminderDateTime.getDBDateTime()+","+
							 "	  ReminderDismissed="+reminderDismissed+","+
							 "	  Closed="+closed+","+
							 "	  Notes="+taskNotes+","+
							 "	  PostTaskNotes="+postTaskNotes+
							 " where"+
							 "	  ID="+taskID;
		// The task update is committed on its own, so a later failure in the brand steps rolls
		// back only the brand changes.
		try {
			Params.db_statement.executeUpdate(saveStatement);
			Params.db.commit();
		}
		catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Brand links are replaced as a whole: every link for the task is deleted, then each ID in
		// the vector is inserted again. An empty vector leaves the task with no brands, and a
		// repeated ID would be inserted twice.
		saveStatement=" delete from tblTaskBrand"+
					  " where  TaskID="+taskID;
		try {
			Params.db_statement.executeUpdate(saveStatement);
		}
		catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (!brandsDiscussedIDs.isEmpty()) {
			int i=0;
			while (i<brandsDiscussedIDs.size()) {
				long brandID=brandsDiscussedIDs.elementAt(i).longValue();
				saveStatement=" insert into tblTaskBrand"+
							  "    (TaskID,"+
							  "    BrandID) values ("+
							  taskID+","+
							  brandID+
							  ")";
				try { 
					Params.db_statement.executeUpdate(saveStatement);
				}
				catch (SQLException ex) {
					try {Params.db.rollback();} catch (SQLException ex2) {}
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
				i++;
			}
		}
		
		// This commit covers the brand delete and all the brand inserts.
		try {
			Params.db.commit();
		}
		catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The follow-up task is inserted open, with its reminder not dismissed.
		if (taskDetails.getNewTask()) {
			taskType=taskDetails.getNewTaskType();
			taskDate.setDate(taskDetails.getNewTaskDate());
			taskTime.setDateTime(taskDetails.getNewTaskTime());
			taskDuration=taskDetails.getNewTaskDuration();
			userID=taskDetails.getNewUserID();
			userName=taskDetails.getNewUserName();
			taskNotes=taskDetails.getNewTaskNotes();
			postTaskNotes=taskDetails.getNewPostTaskNotes();
			rem=taskDetails.getNewReminder();
			reminderValue=taskDetails.getNewReminderValue();
	
			if (userID!=null) userID="'"+StringManager.SQLStringFormat(userID.trim())+"'";
			if (taskNotes!=null) taskNotes="'"+StringManager.SQLStringFormat(taskNotes.trim())+"'";
			if (postTaskNotes!=null) postTaskNotes="'"+StringManager.SQLStringFormat(postTaskNotes.trim())+"'";
			reminder="'F'";
			if (rem) reminder="'T'";
				
			try {reminderDateTime.setDateTime(taskTime.getText());} catch (Exception ex) {}
			reminderDateTime.getDateTime().add(Calendar.MINUTE,reminderValue*-1);
		
			try {
				// The follow-up task gets a new ID from IDGenerator. taskID is reused for it, so
				// the history row below links to the new task and not to the edited one.
				taskID=IDGenerator.getID("tblTask","ID");
			
				saveStatement=" insert into tblTask"+
							  "   (ID,"+
							  "    ContactID,"+
							  "	   TaskType,"+
							  "	   TaskDate,"+
							  "	   TaskTime,"+
							  "	   TaskDuration,"+
							  "	   UserID,"+
							  "	   Reminder,"+
							  "	   ReminderValue,"+
							  "	   ReminderDateTime,"+
							  "	   ReminderDismissed,"+
							  "	   Closed,"+
							  "	   Notes,"+
							  "	   PostTaskNotes) values ("+
							  taskID+","+
							  contactID+","+
							  taskType+","+
							  taskDate.getDBDate()+","+
							  taskTime.getDBDateTime()+","+
							  taskDuration+","+
							  userID+","+
							  reminder+","+
							  reminderValue+","+
							  reminderDateTime.getDBDateTime()+","+
							  "'F',"+
							  "'F',"+
							  taskNotes+","+
							  postTaskNotes+
							  ")";
				Params.db_statement.executeUpdate(saveStatement);
										  			
				int contactHistoryID=getContactHistoryID(contactID);
						  
				// Inside the SQL literal, each '' stands for one quote, so for a task type named X
				// the stored note reads 'X' task created for the contact.
				String notes="'''"+TaskDetails.taskTypes[taskType]+"'' task created for the contact'";
				// ContactType 7 with MadeOrReceived 1 and this TaskID makes the row open as a task
				// in viewContactDetail. Its date is the follow-up task's time.
				saveStatement=" insert into tblContactHistory"+
							  "   (ContactID,"+
							  "    ID,"+
							  "	   ContactDateTime,"+
							  "	   ContactType,"+
							  "	   MadeOrReceived,"+
							  "	   UserID,"+
							  "	   TaskID,"+
							  "	   ContactNotes) values ("+
							  contactID+","+
							  contactHistoryID+","+
							  taskTime.getDBDateTime()+","+
							  "7,"+
							  "1,'"+
							  Params.userID+"',"+
							  taskID+","+
							  notes+
							  ")";
				Params.db_statement.executeUpdate(saveStatement);
						
				Params.db.commit();
		
				//refresh
				find(parentID,parentType);
			}
			catch (SQLException ex) {
				try {Params.db.rollback();} catch (SQLException ex2) {}
				JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			catch (Exception ex) {
				try {Params.db.rollback();} catch (SQLException ex2) {}
				JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
		}			
	}
	
	//------------------------------------------------------------
	// Called on save of an add or on save of an edit
	//------------------------------------------------------------
	public void saveDetails(Byte modeParam,Integer rowParam,Long contactIDParam) {
		byte mode=modeParam.byteValue();
		int row=rowParam.intValue();
		long contactID=contactIDParam.longValue();
		
		try {
			saveDetails(mode,row,contactID);
			
			contactHistoryModel.save();
			Params.db.commit();
		}
		catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Copies the dialog's values into a model row. In CREATE_CONTACT mode a new row goes directly
	 * below the selected row, or at row 0 when nothing is selected, so with row 4 selected it
	 * lands at 5. Otherwise row is edited in place. Display columns 0, 2 and 3 and key columns 1
	 * to 6 and 8 are set. Key 0 is left for the model's save to fill with a new ID, and a new
	 * row's key 9 stays null, which save writes as TaskID 0.
	 */
	private void saveDetails(byte mode,int row,long contactID) throws Exception {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		DateTimeField contactDateTime=new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);   //force default
		contactDateTime.setDateTime(details.getContactDateTime());
		
		int type=details.getContactType();
		int madeOrReceived=details.getMadeOrReceived();
		String userID=details.getUserID();
		String contactNotes=details.getContactNotes();
		String filename=details.getCorrespondenceFilename();
		long emailID=details.getEmailID();
		long letterID=details.getLetterID();
		
		// The Contact Type text is rebuilt from the raw type, so the display stays consistent with
		// key columns 2 and 3.
		String contactType=formatContactType(type,madeOrReceived,userID);
		
		int rowId=0;
		if (mode==CREATE_CONTACT) {
			if (contactHistoryTable.getSelectedRowCount()>0) {
				rowId=contactHistoryTable.getSelectedRow();
				rowId++; //new go below selected
			}
			contactHistoryModel.addRow(rowId);
		}
		else rowId=row;	//edit
		
		// setValueAt puts the row into modifiedRows, so an edited row is written on the next save.
		// A new row is already listed there by addRow.
		contactHistoryModel.setValueAt(contactDateTime.getText(),rowId,0);
		contactHistoryModel.setValueAt(contactType,rowId,2);
		contactHistoryModel.setValueAt(contactNotes,rowId,3);
		
		contactHistoryModel.setKeyValueAt(new Long(contactID),rowId,1);
		contactHistoryModel.setKeyValueAt(new Integer(type),rowId,2);
		contactHistoryModel.setKeyValueAt(new Integer(madeOrReceived),rowId,3);
		contactHistoryModel.setKeyValueAt(userID,rowId,4);
		contactHistoryModel.setKeyValueAt(filename,rowId,5);
		contactHistoryModel.setKeyValueAt(new Long(emailID),rowId,6);
		contactHistoryModel.setKeyValueAt(new Long(letterID),rowId,8);
		// A null event makes the JTable rebuild its columns, so the widths and renderers are
		// applied again straight afterwards.
		contactHistoryModel.fireTableChanged(null);
		setColumnSizes();
		setColumnCells();

		parentFrame.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.setCursor(Cursor.getDefaultCursor());
		
		contactHistoryTable.addRowSelectionInterval(rowId,rowId);
		if (mode==CREATE_CONTACT) scrollRowToVisible(rowId);

		// The dialog is switched to view mode and bound to this row, so a further save from it
		// edits the row instead of adding another one.
		details.setMode(VIEW_CONTACT);
		details.setRow(rowId);
		Params.navigation.actionSave();
	}		
	
	//------------------------------------------------------------
	// Scroll the row to visible
	//------------------------------------------------------------
	private void scrollRowToVisible(int row) {
		JViewport viewport=contactHistoryTableScrollPane.getViewport();
		Rectangle rect=contactHistoryTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		
		parentFrame.repaint();
	}
	
	//------------------------------------------------------------
	// Check delete allowed
	//------------------------------------------------------------
	public void init() {
		try {
			boolean deleteEnabled=Params.deleteRecordsEnabled();
			deleteButton.setEnabled(deleteEnabled);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//------------------------------------------------------------
	// Clear all
	//------------------------------------------------------------
	public void clear() {
		contactHistoryModel.clear();
		contactHistoryModel.clear();
		
		//sort out the table
		setColumnSizes();
		setColumnCells();
		
		deletedRows=false;		
	}
	
	//------------------------------------------------------------
	// Find given parent id and parent type
	//------------------------------------------------------------
	public void find(long parentID,int parentType) {
		this.parentID=parentID;
		this.parentType=parentType;
		
		find();
	}
	
	/**
	 * Reloads the table for the stored parent and sort order. Any unsaved model changes are
	 * discarded, because executeQuery replaces all three vectors. A load error is shown in a
	 * message. When no rows come back, the model is emptied again and the columns restored;
	 * otherwise the first row is selected and the table takes focus.
	 */
	private void find() {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			contactHistoryModel.executeQuery();
			
			//sort out the table
			setColumnSizes();
			setColumnCells();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		
		if (contactHistoryModel.getRowCount()<1) {
			contactHistoryModel.clear();
			contactHistoryModel.clear();
			
			//sort out the table
			setColumnSizes();
			setColumnCells();
		}
		else {
			contactHistoryTable.addRowSelectionInterval(0,0);
			contactHistoryTable.requestFocus();
		}
		
		parentFrame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		
		deletedRows=false;
	}
	
	//------------------------------------------------------------
	// Add
	//------------------------------------------------------------
	public void add(long contactID,String contactEmailAddress) {
		if (details!=null) details.close();
		addContactDetail(selectedRow,contactID,contactEmailAddress);
	}
		
	//------------------------------------------------------------
	// Delete
	//------------------------------------------------------------
	public void delete() throws Exception {
		int rowId=0;

		if (contactHistoryTable.getSelectedRowCount()>0) {
			rowId=contactHistoryTable.getSelectedRow();
			// The selected indices are captured once. The loop bound is also evaluated once, so
			// the re-selection inside the loop does not change which rows are removed.
			int[] selectRows=contactHistoryTable.getSelectedRows();
			for (int loop=(contactHistoryTable.getSelectedRowCount()-1);loop>=0;loop--) { //work backwards
				rowId=selectRows[loop];
				
				try {
					contactHistoryModel.deleteRow(rowId);
				}
				catch (Exception e) {
					throw e;
				}
				
				if (contactHistoryModel.getRowCount()>0) {
					contactHistoryTable.clearSelection();
					if (rowId==0) contactHistoryTable.addRowSelectionInterval(0,0);
					else contactHistoryTable.addRowSelectionInterval(rowId-1,rowId-1);
				}
			}
		}
		else throw new Exception("No Row Selected");
	}
	
	//------------------------------------------------------------
	// Save
	//------------------------------------------------------------
	public void save(long parentID,int parentType) throws Exception {
		this.parentID=parentID;
		this.parentType=parentType;
		
		try {
			contactHistoryModel.save();
		}
		catch (Exception e) {
			throw e;
		}
		
		//sort out the table
		setColumnSizes();
		setColumnCells();
		
		deletedRows=false;
	}
	
	//------------------------------------------------------------
	// Has the table been modified?
	//------------------------------------------------------------
	public boolean modified() {
		return contactHistoryModel.modified();
	}
	
	//------------------------------------------------------------
	// Contact email sent.
	//------------------------------------------------------------
	public void contactEmailSent(long contactID,String emailToList,String emailCCList,String emailBCCList,String emailFromList,
			       String emailSubject,String emailMessage,Vector<File> emailAttachments,Integer importanceType) throws Exception {
		String saveStatement=null;
		
		if (emailFromList!=null) emailFromList="'"+StringManager.SQLStringFormat(emailFromList)+"'";
		if (emailToList!=null) emailToList="'"+StringManager.SQLStringFormat(emailToList)+"'";
		if (emailCCList!=null) emailCCList="'"+StringManager.SQLStringFormat(emailCCList)+"'";
		if (emailBCCList!=null) emailBCCList="'"+StringManager.SQLStringFormat(emailBCCList)+"'";
		if (emailSubject!=null) emailSubject="'"+StringManager.SQLStringFormat(emailSubject)+"'";
		if (emailMessage!=null) emailMessage="'"+StringManager.SQLStringFormat(emailMessage)+"'";
		int emailImportance=importanceType.intValue();
		String attachments="'F'";
		// The attachments flag is 'T' only when the vector is non-null and non-empty, the same
		// test that guards the copy loop below.
		if ((emailAttachments!=null) && (!emailAttachments.isEmpty())) attachments="'T'";
		
		LightDateTimeField emailSentDate=new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);	//force default
		emailSentDate.setDateTime(Params.getCurrentTime());
		
		try {
			long emailID=IDGenerator.getID("tblEmail","ID");

			saveStatement=" insert into tblEmail	(ID,"+
						  "	 FromList,"+
						  "	 ToList,"+
						  "	 CCList,"+
						  "	 BCCList,"+
						  "	 Subject,"+
						  "	 SentReceivedDate,"+
						  "	 MessageContentType,"+
						  "	 Attachments,"+
						  "	 Importance,"+
						  "	 MessageText) values ("+
						  emailID+","+
						  emailFromList+","+
						  emailToList+","+
						  emailCCList+","+
						  emailBCCList+","+
						  emailSubject+","+
						  emailSentDate.getDBDateTime()+","+
						  "'text/html',"+
						  attachments+","+
						  emailImportance+","+
						  emailMessage+
						  ")";
			Params.db_statement.executeUpdate(saveStatement);
			
			if ((emailAttachments!=null) && (!emailAttachments.isEmpty())) {
				File directory=new File(Params.attachmentDirectory,""+emailID);
				// The folder is created unconditionally before any file is copied into it.
				FileManager.createDirectory(directory);					//make sure exists
				
				for (int i=0;i<emailAttachments.size();i++) {
					File emailAttachment=emailAttachments.elementAt(i);
					File attachmentFile=new File(directory,emailAttachment.getName());
					FileManager.copyFile(emailAttachment,attachmentFile);

					int attachmentID=i+1; //numbered from 1
					
					saveStatement=" insert into tblEmailAttachment	(EmailID,"+
								  "	 AttachmentID,"+
								  "	 Filename) values ("+
								  emailID+","+
								  attachmentID+","+
								  "'"+StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath()))+"')";
					Params.db_statement.executeUpdate(saveStatement);
				}
			}
			
			// The next per-contact history ID, computed within this uncommitted transaction.
			int ID=getContactHistoryID(contactID);
				
			String contactNotes="'Email sent to the contact'";
			saveStatement=" insert into tblContactHistory	(ContactID,"+
						  "	 ID,"+
						  "	 ContactDateTime,"+
						  "	 ContactType,"+
						  "	 MadeOrReceived,"+
						  "	 UserID,"+
						  "	 ContactNotes,"+
						  "	 EmailID) values ("+
						  contactID+","+
						  ID+","+
						  emailSentDate.getDBDateTime()+","+
						  "1,"+
						  "1,'"+
						  Params.userID+"',"+
						  contactNotes+","+
						  emailID+
						  ")";
			Params.db_statement.executeUpdate(saveStatement);

			Params.db.commit();

			find();
		}
		catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex) {
			try {Params.db.rollback();} catch (SQLException ex2) {}
			throw ex;
		}
	}
	
	//------------------------------------------------------------
	// Get the contact history id
	//------------------------------------------------------------
	private int getContactHistoryID(long contactID) throws Exception {
		int contactHistoryID=0;
		
		String query=" select max(ID)"+
					 " from	  tblContactHistory"+
					 " where  ContactID="+contactID;
		try {
			ResultSet resultSet=Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				contactHistoryID=resultSet.getInt(1);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		
		contactHistoryID++;

		return contactHistoryID;
	}

	//------------------------------------
	// Class to hold and manage the table's data
	//------------------------------------
	class ContactHistoryModel extends AbstractTableModel {
		String query;
		/**
		 * This result set field is reused by executeQuery and checkDBRow.
		 */
		ResultSet resultSet;
		
		public String columnNames[]={"Date/Time",
									 "Contact Name",
									 "Contact Type",
									 "Notes"
									 };
		
		Vector<Vector<Object>> rows=new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys=new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows=new Vector<Integer>();
		
		public ContactHistoryModel() {}
		
		//------------------------------------------------------------
		// Execute the query
		//------------------------------------------------------------
		public void executeQuery() throws Exception {
			rows=new Vector<Vector<Object>>();
			keys=new Vector<Vector<Object>>();
			modifiedRows=new Vector<Integer>();

			DateTimeField contactDateTime=new DateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);	//force default
			
			query=" select tblContactHistory.ID,"+
				  "        tblContactHistory.ContactDateTime,"+
				  "        tblContact.ID,"+
				  "        tblContact.Salutation,"+
				  "        tblContact.Forenames,"+
				  "        tblContact.Surname,"+
				  "        tblContactHistory.ContactType,"+
				  "        tblContactHistory.MadeOrReceived,"+
				  "        tblContactHistory.UserID,"+
				  "        tblContactHistory.ContactNotes,"+
				  "        tblContactHistory.Filename,"+
				  "        tblContactHistory.EmailID,"+
				  "        tblContactHistory.LetterID,"+
				  "	     tblContact.EmailAddress,"+
				  "        tblContactHistory.TaskID"+
				  " from   tblContactHistory left join tblContact on"+
				  "        tblContact.ID=tblContactHistory.ContactID"+
				  " where  tblContact.ParentID="+parentID+" and"+
				  "        tblContact.ParentType="+parentType;
			// Column 1 sorts by surname and then forenames, both in the same direction. Column 3
			// adds no ORDER BY, so the database chooses the order.
			if (sortColumn==0) query+=" order by tblContactHistory.ContactDateTime "+sortDirection;
			if (sortColumn==1) query+=" order by tblContact.Surname "+sortDirection+", tblContact.Forenames "+sortDirection;
			if (sortColumn==2) query+=" order by tblContactHistory.ContactType "+sortDirection;
			
			try {
				resultSet=Params.db_statement.executeQuery(query);
				
				while (resultSet.next()) {
					int ID=resultSet.getInt(1);
					contactDateTime.setDateTime(resultSet.getTimestamp(2));
					int contactID=resultSet.getInt(3);
					String salutation=resultSet.getString(4);
					String forenames=resultSet.getString(5);
					String surname=resultSet.getString(6);
					int type=resultSet.getInt(7);
					int madeOrReceived=resultSet.getInt(8);
					String userID=resultSet.getString(9);
					String contactNotes=resultSet.getString(10);
					String filename=resultSet.getString(11);
					long emailID=resultSet.getLong(12);
					long letterID=resultSet.getLong(13);
					String emailAddress=resultSet.getString(14);
					long taskID=resultSet.getLong(15);
					
					if (salutation!=null) salutation=salutation.trim();
					if (forenames!=null) forenames=forenames.trim();
					if (surname!=null) surname=surname.trim();
					if (contactNotes!=null) contactNotes=contactNotes.trim();
					if (userID!=null) userID=userID.trim();
					if (filename!=null) filename=filename.trim();
					if (emailAddress!=null) emailAddress=emailAddress.trim();

					String contactName=Params.formatName(salutation,forenames,surname);
					String contactType=ContactHistory.formatContactType(type,madeOrReceived,userID);
					
					Vector<Object> newRow=new Vector<Object>();
					newRow.addElement(contactDateTime.getText());
					newRow.addElement(contactName);
					newRow.addElement(contactType);
					newRow.addElement(contactNotes);
					rows.addElement(newRow);
					
					Vector<Object> newKey=new Vector<Object>();
					newKey.addElement(new Integer(ID));
					newKey.addElement(new Long(contactID));
					newKey.addElement(new Integer(type));
					newKey.addElement(new Integer(madeOrReceived));
					newKey.addElement(userID);
					newKey.addElement(filename);
					newKey.addElement(new Long(emailID));
					newKey.addElement(emailAddress);
					newKey.addElement(new Long(letterID));
					newKey.addElement(new Long(taskID));
					keys.addElement(newKey);

				}
				resultSet.close();
				
				// A null event asks the JTable to rebuild its columns. The callers re-apply the
				// widths and renderers afterwards.
				try {fireTableChanged(null);} catch (Exception ex) {}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}
		
		//------------------------------------------------------------
		// Clear
		//------------------------------------------------------------
		public void clear() {
			rows=new Vector<Vector<Object>>();
			keys=new Vector<Vector<Object>>();
			modifiedRows=new Vector<Integer>();
			
			try {fireTableChanged(null);} catch (Exception ex) {}
		}

		//------------------------------------------------------------
		// Add a row
		//------------------------------------------------------------
		public void addRow(int rowId) {
			//update the modified rows
			for (int i=0;i<modifiedRows.size();i++) {
				int row=modifiedRows.elementAt(i).intValue();
				if (row>=rowId) {
					modifiedRows.setElementAt(new Integer(row+1),i);
				}
			}
			
			Vector<Object> newRow=new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow,rowId);
			
			Vector<Object> newKey=new Vector<Object>();
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey,rowId);
				
			if (modifiedRows.indexOf(new Integer(rowId))<0) modifiedRows.addElement(new Integer(rowId));
			
			try {fireTableChanged(null);} catch (Exception ex) {}
		}
			
		//------------------------------------------------------------
		// Delete a row
		//------------------------------------------------------------
		public void deleteRow(int rowId) throws Exception {
			try{
				if (checkDBRow(rowId)) {
					int ID=((Integer)getKeyValueAt(rowId,0)).intValue();
					long contactID=((Long)getKeyValueAt(rowId,1)).longValue();
					int contactType=((Integer)getKeyValueAt(rowId,2)).intValue();
					long emailID=((Long)getKeyValueAt(rowId,6)).longValue();
					long letterID=((Long)getKeyValueAt(rowId,8)).longValue();
					
	 			String delete="";
	 			if (contactType==1) {
					Vector<File> attachmentFiles=new Vector<File>();
					
					String query=" select AttachmentID,"+
								 "        Filename"+
								 " from   tblEmailAttachment"+
								 " where  EmailID="+emailID;
					try {
						// The attachment list is read through db_statement2 because the deletes
						// inside the loop run on db_statement. In JDBC, executing on a Statement
						// closes that Statement's open ResultSet.
						ResultSet resultSet=Params.db_statement2.executeQuery(query);
						while (resultSet.next()) {
							int attachmentID=resultSet.getInt(1);
							String filename=resultSet.getString(2);
							
							delete=" delete from tblEmailAttachment"+
								   " where  EmailID="+emailID+" and "+
								   "        AttachmentID="+attachmentID;
							Params.db_statement.executeUpdate(delete);
							
							if (filename!=null) {
								File attachmentFile=new File(filename.trim());
								attachmentFiles.addElement(attachmentFile);
							}
						}
						resultSet.close();
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}

					delete=" delete from tblEmail"+
						   " where  ID="+emailID;
					try {Params.db_statement.executeUpdate(delete);} catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}

					//tidy up
					for (int i=0;i<attachmentFiles.size();i++) {
						// The attachment files are deleted only after all the database deletes for
						// the email have succeeded.
						File attachmentFile=attachmentFiles.elementAt(i);
						attachmentFile.delete();
					}
					
					File directory=new File(Params.attachmentDirectory,""+emailID); 
					Params.tempFiles.addElement(directory);
				}
	 			if (contactType==2) {
					delete=" delete from tblLetter"+
						   " where  ID="+letterID;
					try {Params.db_statement.executeUpdate(delete);} catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
	 			}
				delete=" delete from tblContactHistory"+
					   " where  ContactID="+contactID+" and"+
					   "        ID="+ID;
				try {Params.db_statement.executeUpdate(delete);} catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
				
				deletedRows=true;
				}
			}
			catch (Exception e) {
				throw e;
			}
			
			//update the modified rows
			if (modifiedRows.indexOf(new Integer(rowId))>=0) {
				// Passing an Integer picks Vector.remove(Object), so the row number itself is
				// removed rather than the element at that position.
				modifiedRows.remove(new Integer(rowId));
			}
			// Modified indices above the removed row move down one. For example, [2,6] with row 4
			// deleted becomes [2,5].
			for (int i=0;i<modifiedRows.size();i++) {
				int row=modifiedRows.elementAt(i).intValue();
				if (row>rowId) {
					modifiedRows.setElementAt(new Integer(row-1),i);
				}
			}
										
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// A rows-deleted event does not rebuild the columns, so the widths and renderers do
			// not need re-applying after a delete.
			fireTableRowsDeleted(rowId,rowId);
		}
		
		//------------------------------------------------------------
		// Save changes
		//------------------------------------------------------------
		public void save() throws Exception {
			String saveStatement="";
			
			DateTimeField contactDateTime=new DateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);	//force default

			int rowId;
			for (int row=0;row<modifiedRows.size();row++) {
				rowId=modifiedRows.elementAt(row).intValue();
				
				long contactID=((Long)getKeyValueAt(rowId,1)).longValue();
				// The date/time is parsed from the displayed text in column 0, and a parse failure
				// is ignored.
				try {contactDateTime.setDateTime((String)getValueAt(rowId,0));} catch (Exception ex) {}
				int contactType=((Integer)getKeyValueAt(rowId,2)).intValue();
				int madeOrReceived=((Integer)getKeyValueAt(rowId,3)).intValue();
				String userID=(String)getKeyValueAt(rowId,4);
				String contactNotes=(String)getValueAt(rowId,3);
				String filename=(String)getKeyValueAt(rowId,5);
				long emailID=((Long)getKeyValueAt(rowId,6)).longValue();
				long letterID=((Long)getKeyValueAt(rowId,8)).longValue();
				// New rows never get key 9 set, so a null taskID is written as 0.
				long taskID=(getKeyValueAt(rowId,9)==null)?0:((Long)getKeyValueAt(rowId,9)).longValue();

				// Text values become quoted SQL literals, and a null is written as NULL.
				if (userID!=null) userID="'"+StringManager.SQLStringFormat(userID.trim())+"'";
				if (contactNotes!=null) contactNotes="'"+StringManager.SQLStringFormat(contactNotes.trim())+"'";
				if (filename!=null) filename="'"+StringManager.SQLStringFormat(filename.trim())+"'";
				
				int ID=0;
				try {
					if (checkDBRow(rowId)) {
						ID=((Integer)getKeyValueAt(rowId,0)).intValue();
						
						saveStatement=" update tblContactHistory"+
									  " set    ContactDateTime="+contactDateTime.getDBDateTime()+","+
									  "	       ContactType="+contactType+","+
									  "	       MadeOrReceived="+madeOrReceived+","+
									  "	       UserID="+userID+","+
									  "	       ContactNotes="+contactNotes+","+
									  "	       Filename="+filename+","+
									  "	       EmailID="+emailID+","+
									  "	       LetterID="+letterID+","+
									  "	       TaskID="+taskID+
									  " where  ContactID="+contactID+" and"+
									  "        ID="+ID;
						try {Params.db_statement.executeUpdate(saveStatement);} catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
					}
					else {
						try {
							ID=getContactHistoryID(contactID);
							setKeyValueAt(new Integer(ID),rowId,0);
						}
						catch (Exception e) {
							throw e;
						}
												
						saveStatement=" insert into tblContactHistory"+
									  "   (ContactID,"+
									  "    ID,"+
									  "	   ContactDateTime,"+
									  "	   ContactType,"+
									  "	   MadeOrReceived,"+
									  "	   UserID,"+
									  "	   ContactNotes,"+
									  "	   Filename,"+
									  "	   EmailID,"+
									  "	   LetterID,"+
									  "	   TaskID) values ("+
									  contactID+","+
									  ID+","+
									  contactDateTime.getDBDateTime()+","+
									  contactType+","+
									  madeOrReceived+","+
									  userID+","+
									  contactNotes+","+
									  filename+","+
									  emailID+","+
									  letterID+","+
									  taskID+
									  ")";
						try {Params.db_statement.executeUpdate(saveStatement);} catch (SQLException ex) {throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());}
					}
				}
				catch (Exception e) {
					throw e;
				}
			}
			modifiedRows=new Vector<Integer>();
		}
		
		//------------------------------------------------------------
		// Check if the row exists on db
		//------------------------------------------------------------
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord=false;
		
			if (getKeyValueAt(rowId,0)!=null) {
				int ID=((Integer)getKeyValueAt(rowId,0)).intValue();
				long contactID=((Long)getKeyValueAt(rowId,1)).longValue();
			
				try {
					String query=" select 0"+
								 " from   tblContactHistory"+
								 " where  ContactID="+contactID+" and"+
								 "        ID="+ID;
					resultSet=Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord=true;
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			
			return DBrecord;
		}
		
		//------------------------------------------------------------
		// Get the contact history id
		//------------------------------------------------------------
		private int getContactHistoryID(long contactID) throws Exception {
			int contactHistoryID=0;
			
			String query=" select max(ID)"+
						 " from	  tblContactHistory"+
						 " where  ContactID="+contactID;
			try {
				ResultSet resultSet=Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					contactHistoryID=resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			
			contactHistoryID++;
	
			return contactHistoryID;
		}
		
		public int getColumnCount() {return columnNames.length;}
		public int getRowCount() {return rows.size();}
		public String getColumnName(int column) {
			if (columnNames[column]!=null) return columnNames[column];
			else return "";
		}
		/**
		 * Every column reports String, so the JTable's default renderers and editors are the
		 * string ones wherever no custom renderer is set.
		 */
		public Class getColumnClass(int column) {
			if (column==0) return String.class;
			if (column==1) return String.class;
			if (column==2) return String.class;
			if (column==3) return String.class;
			return Object.class;
		}
		/**
		 * Only the Notes column (3) can be edited in the table.
		 */
		public boolean isCellEditable(int row,int column) {
			if (column==3) return true;
			else return false;
		}
		/**
		 * Reads a hidden key value. An index out of range in either dimension throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public Object getKeyValueAt(int aRow,int aColumn) {
			Vector<Object> key=keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
		public void setKeyValueAt(Object value,int row,int column) {
			Vector<Object> keyRow=keys.elementAt(row);
			keyRow.setElementAt(value,column);
		}
		public Object getValueAt(int aRow,int aColumn) {
			Vector<Object> row=rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}
		/**
		 * Records the row in modifiedRows once, then stores the value. No table event fires here,
		 * so callers refresh the display themselves.
		 */
		public void setValueAt(Object value,int row,int column) {
		    if (modifiedRows.indexOf(new Integer(row))<0) modifiedRows.addElement(new Integer(row));
		    Vector<Object> dataRow=rows.elementAt(row);
			dataRow.setElementAt(value,column);
		}
		
		//------------------------------------------------------------
		// Has the model been modified?
		//------------------------------------------------------------
		public boolean modified() {
			if (modifiedRows.isEmpty() && (!deletedRows)) return false;
			return true;
		}
	}
	
	//-------------------------------------
	// To hold email attachments
	//-------------------------------------
	class EmailAttachmentFile {
		private java.io.File attachmentFile;
		private String contentID;

		EmailAttachmentFile() {}
		EmailAttachmentFile(File attachmentFile, String contentID) {
			this.attachmentFile=attachmentFile;
			this.contentID=contentID;
		}
		private java.io.File getAttachmentFile() {return attachmentFile;}
		private String getContentID() {return contentID;}
	}
}
