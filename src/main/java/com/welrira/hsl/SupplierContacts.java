/*
 * Shows, edits and saves the contacts linked to one supplier in a Swing table, loading them from
 * the database 200 rows at a time. The inner table model builds its select and count queries from
 * the stored supplier ID and the current sort column and direction. It loads one page into
 * parallel row and key vectors and records edited or inserted rows by index, so save can update or
 * insert only those rows. Header clicks, the navigation buttons and find all reload the model and
 * then reapply column widths, renderers and editors. init must run before the position editor has
 * any names to offer. delete commits its own work, while save only issues statements.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.TextField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

//-----------------------------------------------------------------------------
// Class Name	: SupplierContacts
// Description	: Table of contacts for a Supplier.
//-----------------------------------------------------------------------------
class SupplierContacts extends JPanel {
	/**
	 * Owner object whose public no-argument actionSave is called by reflection when a header click
	 * finds unsaved edits.
	 */
	private Object				parent;
	/**
	 * Owner frame for every dialog this panel shows.
	 */
	private JFrame				parentFrame;
	/**
	 * Concatenated into every query and statement the model builds; clear resets it to 0 and find
	 * or save set it before use.
	 */
	private long				supplierID;
	private ContactsModel		contactsModel = new ContactsModel();
	private JTable				contactsTable = new JTable(contactsModel);
	private JScrollPane			contactsTableScrollPane = new JScrollPane(contactsTable);
	private JButton				navigateBack;
	private JButton				navigateForward;
	private JLabel				navigateLabel = new JLabel();
	/**
	 * Model column index from 0 to 7, matched one by one in executeQuery to pick the order by
	 * field; clicking the same header again flips sortDirection.
	 */
	private int					sortColumn = 0;
	/**
	 * Appended as written to the order by clause, so it must stay either "asc" or "desc".
	 */
	private String				sortDirection = "asc";
	/**
	 * Lowest selected row as reported by the selection listener, or -1 when the selection is
	 * empty; the getSelectedContact getters read it instead of querying the table.
	 */
	private int					selectedRow = 0;					
	/**
	 * Parallel to contactPositionNames, index for index; index 0 is always the blank entry with ID
	 * 0 once getContactPositions has run.
	 */
	private Vector<Integer>		contactPositionIDs = new Vector<Integer>();
	private Vector<String>		contactPositionNames = new Vector<String>();
	/**
	 * Shared by every Tab listener below; set on each key press and cleared after a Tab jump is
	 * scheduled.
	 */
	private KeyEvent			lastKeyEvent;

	SupplierContacts(Object parent, JFrame frame) {
		super();

		this.parent = parent;
		this.parentFrame = frame;
		resultsTable();
		// The navigation buttons are created here, and clear and find dereference them, so neither
		// may be called before the constructor finishes.
		JPanel navigationPanel = setupNavigationPanel();
		setLayout(new BorderLayout(0,5));
		add(contactsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5,5,5,5));
	}

	/**
	 * Sets the table's size, columns, header-click sorting and the listener that keeps selectedRow
	 * up to date.
	 */
	private void resultsTable() {
		// Resize the table:
		contactsTable.setPreferredScrollableViewportSize(new Dimension(870,100));

		// Set the witdth and justification of each column:
		setColumnSizes();
		setColumnCells();

		// Remove horizontal grid lines:
		contactsTable.setShowHorizontalLines(false);

		// Sort the results table by different fields:
		JTableHeader th = contactsTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactsTable.getColumnModel();
				// getColumnIndexAtX gives -1 when the click lies past the last column, and
				// convertColumnIndexToModel passes a negative index through unchanged, so the -1
				// check below catches it; converting to the model index keeps sorting correct if
				// columns are dragged into another order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = contactsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					try {
						// The reload in find replaces the model's row vectors, so unsaved edits
						// would be lost; only a Yes answer saves, and any other answer, including
						// Cancel, still goes on to reload.
						if (modified()) {
							int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							// OK_OPTION has the same value as YES_OPTION, so this matches the Yes
							// button of the three-button dialog.
							if (option == JOptionPane.OK_OPTION) actionSave();
						}
						// Example: sorted by Surname ascending, a click on Surname gives
						// descending; a click on Telephone then sets column 3 ascending.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) 
								sortDirection = "desc";
							else
								sortDirection = "asc";
						}
						else {
							sortDirection = "asc";
						}
						sortColumn = column;
						// find re-runs the query with the new order and starts again from the
						// first page.
						find();
					}
					catch (Exception ex) {
						// If the parent's save throws, the exception arrives here before the sort
						// state changes, so the table is not reloaded.
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Listen for row selections:
        contactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
        		// getMinSelectionIndex returns -1 once the selection is cleared, which the getters
        		// test for.
        		selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			}
		});
	}

	/**
	 * Builds the record-range label and the back and forward page buttons; both buttons start
	 * disabled and find enables them when it loads rows.
	 */
	private JPanel setupNavigationPanel() {
		// Create navigation buttons:
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		// Add tips and sizes to navigation buttons:
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));

		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);

		// Listen for button presses:
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Change the cursor to an hour glass:
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Re-executes the query and skips forward to the previous page's start;
					// returns at once if the first page is already showing.
					contactsModel.previousRecordSet();

					// Change the cursor back to its default:
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// Set the witdth and justification of each column:
					setColumnSizes();
					// Loading a page fires a full table change, which rebuilds the columns, so
					// widths, renderers and editors are applied again.
					setColumnCells();

					// Highlight the first row in the table:
					contactsTable.addRowSelectionInterval(0,0);

					// firstRecordSetRow is 1 only on the first page, and endOfRecords is set when
					// the page reached the last row, so these two tests decide both buttons after
					// any move.
					if (contactsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} 
					else {
						navigateBack.setEnabled(true);
					}
					if (contactsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} 
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Change the cursor to an hour glass:
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Example: from rows 1 to 200 of 450 this loads rows 201 to 400, leaving
					// firstRecordSetRow at 201, so back becomes enabled and forward stays enabled.
					contactsModel.nextRecordSet();

					// Change the cursor back to its default:
					navigateForward.setCursor(Cursor.getDefaultCursor());

					// Set the witdth and justification of each column:
					setColumnSizes();
					setColumnCells();

					// Highlight the first row in the table:
					contactsTable.addRowSelectionInterval(0,0);

					if (contactsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} 
					else {
						navigateBack.setEnabled(true);
					}
					if (contactsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} 
					else {
						navigateForward.setEnabled(true);
					}
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Setup navigation label panel:
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		// Put buttons on button panels:
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		// Setup navigation panel:
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0,2,0,0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Preferred widths add up to 40 + 5 × 100 + 180 + 150 = 870 pixels, the viewport width set in
	 * resultsTable. fireTableChanged(null) makes JTable rebuild its columns from the model, which
	 * drops these widths, so every reload path calls this again.
	 */
	private void setColumnSizes() {
		TableColumn column = null;

		column = contactsTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(40);
		column = contactsTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(100);
		column = contactsTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(180);
		column = contactsTable.getColumnModel().getColumn(7);
		column.setPreferredWidth(150);
	}

	/**
	 * Puts a renderer and an editor on each of the eight columns. Tab in any editor moves to the
	 * next column and Shift+Tab to the previous one in the selected row, wrapping from 7 to 0 and
	 * from 0 to 7. New editor objects are built on every call.
	 */
	private void setColumnCells() {
		// Set tool tip and horizontal alignment in table headers:
		TableCellRenderer headerRenderer = contactsTable.getTableHeader().getDefaultRenderer();
		// The header renderer is shared by all columns and may be of another type under some look
		// and feels, so it is changed only when it is a DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Salutation:
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Salutation");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		contactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// The salutation choices come from Params.salutations, shown both by the auto-complete
		// list and by the combo box it edits.
		TextFieldList<String> salutationList = new TextFieldList<String>(Params.salutations);
		JComboBox salutationComboBox = new JComboBox(Params.salutations);
		AutoCompleteComboBoxEditor salutationAutoCompleteEditor = new AutoCompleteComboBoxEditor(salutationList, salutationComboBox);
		salutationComboBox.setEditor(salutationAutoCompleteEditor);
		salutationComboBox.setEditable(true);
		ComboBoxCellEditor salutationCellEditor = new ComboBoxCellEditor(salutationComboBox);
		// Tab is consumed so normal focus traversal does not also move focus; editCell defers the
		// jump until the current event has been handled.
		salutationAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						// lastKeyEvent is the same event as ke here, so this tests whether Shift
						// was held with Tab.
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),7);
						else
							editCell(contactsTable.getSelectedRow(),1);
						// Clearing it after a jump means a stale Tab event is never left in the
						// shared field.
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(0).setCellEditor(salutationCellEditor);

		// Forenames:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Forename(s)");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		TextField forenames = new TextField();
		CellEditor editor = new CellEditor(forenames);
		// Editing starts on a single click rather than the default double click.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						// Shift+Tab from Forename(s) goes back to Salutation (0), and Tab goes on
						// to Surname (2).
						if (lastKeyEvent.isShiftDown()) 
							editCell(contactsTable.getSelectedRow(),0);
						else
							editCell(contactsTable.getSelectedRow(),2);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(1).setCellEditor(editor);

		// Surname:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Surname");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		TextField surname = new TextField();
		editor = new CellEditor(surname);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),1);
						else
							editCell(contactsTable.getSelectedRow(),3);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(2).setCellEditor(editor);

		// Telephone:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Telephone number");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		TextField telephone = new TextField();
		editor = new CellEditor(telephone);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),2);
						else
							editCell(contactsTable.getSelectedRow(),4);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(3).setCellEditor(editor);

		// Fax:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Fax number");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(4).setCellRenderer(renderer);

		TextField fax = new TextField();
		editor = new CellEditor(fax);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),3);
						else
							editCell(contactsTable.getSelectedRow(),5);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(4).setCellEditor(editor);

		// Mobile:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Mobile number");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

		TextField mobile = new TextField();
		editor = new CellEditor(mobile);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),4);
						else
							editCell(contactsTable.getSelectedRow(),6);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(5).setCellEditor(editor);

		// Email address:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Email address");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(6).setCellRenderer(renderer);

		TextField emailAddress = new TextField();
		editor = new CellEditor(emailAddress);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						// From Email, Shift+Tab returns to Mobile (5) and Tab goes on to Position
						// (7).
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),5);
						else
							editCell(contactsTable.getSelectedRow(),7);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(6).setCellEditor(editor);

		// Contact position:
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact position");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		contactsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

		// Built from contactPositionNames, which stays empty until init has loaded the positions,
		// so the position editor has no choices before then.
		TextFieldList<String> contactPositionList = new TextFieldList<String>(contactPositionNames);
		JComboBox contactPositionComboBox = new JComboBox(contactPositionNames);
		AutoCompleteComboBoxEditor contactPositionAutoCompleteEditor = new AutoCompleteComboBoxEditor(contactPositionList, contactPositionComboBox);
		contactPositionComboBox.setEditor(contactPositionAutoCompleteEditor);
		contactPositionComboBox.setEditable(true);
		ComboBoxCellEditor contactPositionCellEditor = new ComboBoxCellEditor(contactPositionComboBox);
		contactPositionAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;

				if (ke != null) {
					if (ke.getKeyChar() == '\t') {
						ke.consume();
						// Tab from the last column wraps to Salutation (0), and Shift+Tab goes
						// back to Email (6).
						if (lastKeyEvent.isShiftDown())
							editCell(contactsTable.getSelectedRow(),6);
						else
							editCell(contactsTable.getSelectedRow(),0);
						lastKeyEvent = null;
					}
				}
			}
		});
		contactsTable.getColumnModel().getColumn(7).setCellEditor(contactPositionCellEditor);
	}

	/**
	 * Lets a combo box use the TextFieldList's auto-complete field as its editor by passing the
	 * item text, font and listeners through to that field.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {
		private TextFieldList	list;
		private JComboBox		cb;

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
			list = lst;
			cb = chkbox;
			list.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
				}
			});
		}

		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}

		public void addActionListener(ActionListener l) {
			list.getAutoCompleteField().addActionListener(l);
		}

		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}

		public void removeActionListener(ActionListener l) {
		}

		public void selectAll() {
		}

		public void setItem(Object item) {
			// The item is cast to String, so a non-String item would throw ClassCastException.
			list.getAutoCompleteField().setText((String)item);
		}

		public Object getItem() {
			// Returns whatever text was typed, which need not be one of the list's entries; an
			// unknown position name later maps to ID 0 in getContactPositionID.
			return list.getAutoCompleteField().getText();
		}

		public Font getFont() {
			return list.getAutoCompleteField().getFont();
		}

		public void setFont(Font f) {
			list.getAutoCompleteField().setFont(f);
		}
	}

	/**
	 * Moves the viewport so the top-left corner of the row's first cell is at the top of the view,
	 * then repaints the application frame from Params.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = contactsTableScrollPane.getViewport();
		Rectangle rect = contactsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * The work is queued with invokeLater so it runs after the current key event, including any
	 * handling by the editor being left, has finished. The row is selected alone, editing starts
	 * at the given cell and the editor's component gets focus.
	 */
	private void editCell(final int row, final int column){
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				contactsTable.clearSelection();
				contactsTable.addRowSelectionInterval(row,row);
				contactsTable.editCellAt(row,column);
				contactsTable.requestFocus();
				((DefaultCellEditor)contactsTable.getCellEditor(row,column)).getComponent().requestFocus();
			}
		});
   	}

	private String getContactPositionName(int contactPositionID) {
		String contactPositionName = null;

		// Looks up the ID's index in the ID vector and reads the name at the same index; returns
		// null when the ID is not listed.
		int i = contactPositionIDs.indexOf(new Integer(contactPositionID));
		if (i >= 0) contactPositionName =  contactPositionNames.elementAt(i);

		return contactPositionName;
	}

	/**
	 * Returns 0 for a name that is not listed, the same ID as the blank entry, so an unmatched or
	 * blank position is saved as position 0.
	 */
	private int getContactPositionID(String contactPositionName) {
		Integer contactPositionID = 0;

		int i = contactPositionNames.indexOf(contactPositionName);
		if (i >= 0) contactPositionID = contactPositionIDs.elementAt(i);

		return contactPositionID;
	}

	/**
	 * Empties both vectors and refills them from tblContactPosition in name order, with a blank
	 * entry first so a contact can be left without a position. An SQLException is rethrown as a
	 * plain Exception whose message includes the SQL state and error code.
	 */
	private void getContactPositions() throws Exception {
		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();

		// Add blank contact:
		contactPositionIDs.addElement(new Integer(0));
		contactPositionNames.addElement("");

		String query = " select ID," +
					   "\t Name from" + 
					   "\t tblContactPosition order by Name";

		int contactPositionID;
		String contactPositionName;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				contactPositionID = resultSet.getInt(1);
				contactPositionName = resultSet.getString(2);
				// Names are trimmed so they match the trimmed position names that loadRecordSet
				// puts into column 7.
				if (contactPositionName != null) contactPositionName = contactPositionName.trim();
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}

			resultSet.close();
		} 
		catch (SQLException ex)	{	
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Calls the parent's public actionSave with no arguments by reflection; getMethod finds only
	 * public methods, and a null parameter-type array means no parameters.
	 */
	private void actionSave() throws Exception {
		// Invoke actionSave method in Parent class:
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
			actionSaveMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e) {
			throw(e);
		}
		catch (IllegalAccessException e) {
			throw(e);
		}
		catch (InvocationTargetException e) {
			// The exception thrown inside the parent's actionSave is unwrapped and rethrown, so
			// callers see the real save error.
			throw((Exception)e.getCause());
		}
	}

	/**
	 * Loads the position list used by the Position column editor; errors are shown in a dialog and
	 * not rethrown.
	 */
	public void init() {
		try {
			getContactPositions();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Empties the table and hides the navigation controls; the paging counters are left for
	 * executeQuery to reset.
	 */
	public void clear() {
		supplierID = 0;
		contactsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	public void find(long supplierID) {
		// Store the supplier ID:
		this.supplierID = supplierID;

		find();
	}

	/**
	 * Reloads the first page for the stored supplier and sort order. A query error is shown, and
	 * the table is then laid out from whatever rows the model still holds.
	 */
	private void find() {
		// Execute SQL query and fill the table:
		try {
			contactsModel.executeQuery();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
		}

		// Set the witdth and justification of each column:
		setColumnSizes();
		setColumnCells();

		// With no rows there is nothing to page through, so the label and both buttons are hidden.
		if (contactsModel.getRowCount() < 1) {
			// Clear the table:
			contactsModel.clear();
			contactsModel.clear();

			// Set the witdth and justification of each column:
			setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}
		else {
			// Highlight the first row in the table:
			contactsTable.addRowSelectionInterval(0,0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// Disable back button:
			navigateBack.setEnabled(false);

			// Enable forward button:
			if (!contactsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected,
	 * then selects it and starts editing its Salutation cell. Example: with row 3 selected the new
	 * row becomes row 4 and the old rows 4 and up each move down one.
	 */
	public void add() {
		// Must do this to stop any cells being edited
		// and values being overwritten when new row is added:
		if (contactsTable.isEditing()) ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();

		// Work out where to add the row (in the table):
		int rowID = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			// getSelectedRow returns the lowest selected index, so with several rows selected the
			// new row goes below the first of them.
			rowID = contactsTable.getSelectedRow();
			rowID++;
		}

		// Add the new row to the model:
		contactsModel.addRow(rowID);

		// Set the witdth and justification of each column:
		setColumnSizes();
		setColumnCells();

		// Select the added row and scroll it into view:
		contactsTable.addRowSelectionInterval(rowID,rowID);
		scrollRowToVisible(rowID);

		// Edit the first cell of the added row:
		editCell(rowID,0);
	}

	/**
	 * The supplier ID is stored first because inserted contacts and links take it as their parent.
	 */
	public void save(long supplierID) throws Exception {
		// Store the supplier ID:
		this.supplierID = supplierID;

		save();
	}

	/**
	 * Stopping the editor moves any value still being typed into the model, so it is in
	 * modifiedRows before the model writes the rows out.
	 */
	private void save() throws Exception {
		// Do this to stop any cells being edited:
		if (contactsTable.isEditing()) ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();

		// Save table to database:
		try {
			contactsModel.save();
		}
		catch (Exception e) {
			throw(e);
		}

		// Set the witdth and justification of each column:
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, deletes every selected row from the model and the database, and
	 * commits once at the end; it throws when no row is selected.
	 */
	public void delete() throws Exception {
		// Do this to stop any cells being edited:
		if (contactsTable.isEditing()) ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();

		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// With YES_NO_OPTION, OK_OPTION equals YES_OPTION, so any answer but Yes, including
		// closing the dialog, cancels.
		if (option != JOptionPane.OK_OPTION) return;

		int rowID = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowID = contactsTable.getSelectedRow();

			// Get a set of the selected rows and indices:
			int[] selectRows = contactsTable.getSelectedRows();

			// Loop from last row to first:
			for (int i = contactsTable.getSelectedRowCount()-1; i >= 0; i--) {
				// Going from the highest index down keeps the remaining indices valid. Example:
				// with rows 2 and 5 selected, row 5 goes first; deleting row 2 first would move
				// the old row 5 to index 4.
				rowID = selectRows[i];

				// Delete the selected row from the model:
				try {
					// Rows never saved are only removed from the model; rows that exist in the
					// database also lose their contact, its history and its supplier link.
					contactsModel.deleteRow(rowID);
				}
				catch (Exception e) {
					throw(e);
				}

				// Clear selections and if the table is not empty, select the row before the deleted one:
				if (contactsModel.getRowCount() > 0) {
					// The row above the deleted one is selected, or row 0 when the first row was
					// deleted.
					contactsTable.clearSelection(); 
					if (rowID == 0) {
						contactsTable.addRowSelectionInterval(0,0);
					}
					else {
						contactsTable.addRowSelectionInterval(rowID-1,rowID-1); 
					}
				}
			}

			// Commit the transaction:
			try {
				// One commit covers every delete from the loop; if it fails the transaction is
				// rolled back and the error is shown, not thrown.
				Params.db.commit();
			}
			catch (Exception ce) { 
				try {
					Params.db.rollback();
				}
				catch (SQLException e) { }

				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			throw new Exception("No Row Selected");
		}
	}

	/**
	 * Counts only the rows on the current page, not every contact the supplier has.
	 */
	public int getNumberOfContacts() {
		return contactsModel.getRowCount();
	}

	public int getNumberOfSelectedContacts() {
		return contactsTable.getSelectedRowCount();
	}

	/**
	 * Returns 0 when nothing is selected; otherwise it returns the tblContact ID stored in the
	 * row's key, which a new row only gets when it is saved.
	 */
	public long getSelectedContactID() {
		long contactID = 0;

		if (selectedRow >= 0) 
			contactID = ((Long)contactsModel.getKeyValueAt(selectedRow, 0)).longValue();

		return contactID;
	}

	public String getSelectedContactSalutation() {
		String salutation = null;

		if (selectedRow >= 0) 
			salutation = (String)contactsModel.getValueAt(selectedRow, 0);

		return salutation;
	}

	public String getSelectedContactForenames() {
		String forenames = null;

		if (selectedRow >= 0) 
			forenames = (String)contactsModel.getValueAt(selectedRow, 1);

		return forenames;
	}

	public String getSelectedContactSurname() {
		String surname = null;

		if (selectedRow >= 0) 
			surname = (String)contactsModel.getValueAt(selectedRow, 2);

		return surname;
	}

	/**
	 * Email is model column 6.
	 */
	public String getSelectedContactEmailAddress() {
		String emailAddress = null;

		if (selectedRow >= 0) 
			emailAddress = (String)contactsModel.getValueAt(selectedRow, 6);

		return emailAddress;
	}

	// Get names for the selected contacts:
	public Vector<String> getSelectedContactNames() {
		// Each name is built by Params.formatName from the salutation, forenames and surname of
		// one selected row.
		return contactsModel.getSelectedContactNames();
	}

	/**
	 * Mode 0 pairs each name with its email address and leaves out rows without one; mode 1 pairs
	 * each name with the given address.
	 */
	public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
		return contactsModel.getSelectedContactDetails(mode, address);
	}

	// Get details for the selected contacts:
	public Vector<Vector<Object>> getSelectedContactDetails() {
		// Each entry holds the contact ID followed by the eight column values in column order.
		return contactsModel.getSelectedContactDetails();
	}

	public boolean modified() {
		return contactsModel.modified();
	}

	/**
	 * Inserts a row below the selection like add, but fills it from the arguments and does not
	 * start editing. The columns are rebuilt before the values are set, and each setValueAt fires
	 * its own cell update.
	 */
	public void addContact(String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) {
		// Must do this to stop any cells being edited
		// and values being overwritten when new row is added:
		if (contactsTable.isEditing()) ((DefaultCellEditor)contactsTable.getCellEditor()).stopCellEditing();

		// Work out where to add the row (in the table):
		int rowID = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowID = contactsTable.getSelectedRow();
			rowID++;
		}

		// Add the new row to the model:
		contactsModel.addRow(rowID);

		// Set the witdth and justification of each column:
		setColumnSizes();
		setColumnCells();

		// Set the row values:
		contactsModel.setValueAt(salutation, rowID, 0);
		contactsModel.setValueAt(forenames, rowID, 1);
		contactsModel.setValueAt(surname, rowID, 2);
		contactsModel.setValueAt(telephone, rowID, 3);
		contactsModel.setValueAt(fax, rowID, 4);
		contactsModel.setValueAt(mobile, rowID, 5);
		contactsModel.setValueAt(emailAddress, rowID, 6);
		contactsModel.setValueAt(contactPosition, rowID, 7);

		// Select the added row and scroll it into view:
		contactsTable.addRowSelectionInterval(rowID,rowID);
		scrollRowToVisible(rowID);
	}

	//-------------------------------------------------------------------------
	// Class Name	: ContactsModel
	// Description	: Table model containing contacts of a Supplier.
	//-------------------------------------------------------------------------
	class ContactsModel extends AbstractTableModel {
		/**
		 * Full select for the current supplier and sort order; nextRecordSet and previousRecordSet
		 * re-execute it and skip to the page they want.
		 */
		String 				query;
		/**
		 * Same joins and filter as query without ordering; its count feeds the "of" total in the
		 * navigation label.
		 */
		String 				countQuery;
		/**
		 * Shared by the paging methods and checkDBRow, each of which opens and closes it within
		 * one call.
		 */
		ResultSet			resultSet;
		String[]			columnNames = {"Sal", "Forename(s)", "Surname", "Telephone", "Fax", "Mobile", "Email", "Position"};
		/**
		 * One vector of eight display strings per row, in column order; keys holds a parallel
		 * one-element vector with the contact ID as a Long, or null for a row not yet saved.
		 */
		Vector<Vector<Object>>	rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> 	keys = new Vector<Vector<Object>>();
		/**
		 * Page-relative row indices that were edited or added; addRow and deleteRow shift these so
		 * they keep pointing at the same rows.
		 */
		Vector<Integer> 		modifiedRows = new Vector<Integer>();
		boolean 			endOfRecords = false;
		/**
		 * firstRecordSetRow and lastRecordSetRow are the 1-based positions of the current page's
		 * first and last rows within the whole result, and numRecordSetRows is the page size.
		 * Example: the second page of 450 records has first 201 and last 400.
		 */
		int 				firstRecordSetRow = 1;
		int 				lastRecordSetRow = 0;
		int 				numRecords = 0;
		int 				numCurrentSetRows = 0;
		int 				numRecordSetRows = 200;

		public ContactsModel() {
			super();
		}

		/**
		 * Builds both queries for the stored supplier and sort column, counts the records, resets
		 * paging to the start and loads the first page.
		 */
		public void executeQuery() throws Exception {
			query = " select tblContact.ID," +
						   "\t tblContact.Salutation," +
						   "\t tblContact.Forenames," +
						   "\t tblContact.Surname," +
						   "\t tblContact.Telephone," +
						   "\t tblContact.Fax," +
						   "\t tblContact.Mobile," +
						   "\t tblContact.EmailAddress," +
						   "\t tblContactPosition.Name from " + 
						   "  (tblSupplierContact left join tblContact on " +
						   "    tblContact.ID = tblSupplierContact.ContactID) left join tblContactPosition on" +
						   "\t tblContactPosition.ID = tblSupplierContact.ContactPositionID where" +
						   "\t tblSupplierContact.SupplierID = " + supplierID;

			countQuery = " select count(*) from " + 
						   "  (tblSupplierContact left join tblContact on " +
						   "    tblContact.ID = tblSupplierContact.ContactID) left join tblContactPosition on " +
						   "    tblContactPosition.ID = tblSupplierContact.ContactPositionID where " +
						   " tblSupplierContact.SupplierID = " + supplierID;

			// Sort by column clicked in results table:
			if (sortColumn == 0) query += " order by tblContact.Salutation " + sortDirection;
			if (sortColumn == 1) query += " order by tblContact.Forenames " + sortDirection;
			if (sortColumn == 2) query += " order by tblContact.Surname " + sortDirection;
			if (sortColumn == 3) query += " order by tblContact.Telephone " + sortDirection;
			if (sortColumn == 4) query += " order by tblContact.Fax " + sortDirection;
			if (sortColumn == 5) query += " order by tblContact.Mobile " + sortDirection;
			if (sortColumn == 6) query += " order by tblContact.EmailAddress " + sortDirection;
			if (sortColumn == 7) query += " order by tblContactPosition.Name " + sortDirection;

			// Get the number of records in all record sets:
			try {
				// A failed count is shown but does not stop loading, so numRecords keeps its
				// previous value.
				getNumRecords();
			} 
			catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);
			}

			// lastRecordSetRow of 0 makes nextRecordSet skip nothing, so the first page loads from
			// row 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;

			// Get next record set:
			try {
				nextRecordSet();
			} 
			catch (Exception e) {
				throw(e);
			}
		}

		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				// count(*) always returns one row, so numRecords is the total number of links for
				// the supplier.
				if (resultSet.next()) numRecords = resultSet.getInt(1);
				resultSet.close();
			} 
			catch (SQLException ex)	{	
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Does nothing once the end has been reached. Otherwise it replaces the row, key and
		 * modified vectors, which drops any unsaved edits on the page being left, re-runs the
		 * query and skips past the rows already shown.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)	{	
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// The loop calls next once per row up to and including lastRecordSetRow. Example: with
			// last 200 it skips 200 rows and leaves firstRecordSetRow at 201, and loadRecordSet
			// then advances last to 400.
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw(e);
			}
			resultSet.close();
		}

		/**
		 * Does nothing on the first page. Otherwise it re-runs the query, skips to the start of
		 * the previous page and reloads it; only the final page can hold fewer than 200 rows, so
		 * the page before is always full.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			}
			catch (SQLException ex)	{	
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// Subtracting the current page's size and one full page gives the row before the
				// previous page. Example: showing 401 to 450 (50 rows), 450 − 250 = 200 rows are
				// skipped, first becomes 201 and last is set to 200, so loading 200 rows ends at
				// 400.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			}
			catch (Exception e) {
				throw(e);
			}
			resultSet.close();
		}

		/**
		 * Reads up to numRecordSetRows rows from the open result set, trimming each string, and
		 * sets endOfRecords if the result runs out; numCurrentSetRows counts the page and
		 * lastRecordSetRow advances with each row.
		 */
		private void loadRecordSet() throws Exception {
			long contactID;
			String salutation;
			String forenames;
			String surname;
			String telephone;
			String fax;
			String mobile;
			String emailAddress;
			String contactPosition;

			numCurrentSetRows = 0;

			// Loop through result set:
			for (int row = 0; row < numRecordSetRows; row++) {
				if (!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				contactID = resultSet.getLong(1);
				salutation = resultSet.getString(2);
				forenames = resultSet.getString(3);
				surname = resultSet.getString(4);
				telephone = resultSet.getString(5);
				fax = resultSet.getString(6);
				mobile = resultSet.getString(7);
				emailAddress = resultSet.getString(8);
				contactPosition = resultSet.getString(9);

				if (salutation != null) salutation = salutation.trim();
				if (forenames != null) forenames = forenames.trim();
				if (surname != null) surname = surname.trim();
				if (telephone != null) telephone = telephone.trim();
				if (fax != null) fax = fax.trim();
				if (mobile != null) mobile = mobile.trim();
				if (emailAddress != null) emailAddress = emailAddress.trim();
				if (contactPosition != null) contactPosition = contactPosition.trim();

				// Process the row:
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(salutation);
				newRow.addElement(forenames);
				newRow.addElement(surname);
				newRow.addElement(telephone);
				newRow.addElement(fax);
				newRow.addElement(mobile);
				newRow.addElement(emailAddress);
				newRow.addElement(contactPosition);
				rows.addElement(newRow);

				// Set up key entries and put key and row vectors in the vector:
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Long(contactID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;
			}
			// After a full page the loop has not seen the end, so one more next() checks whether
			// any row follows. Example: with exactly 200 records the probe fails and forward is
			// disabled.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}

			// Update the display:
			try {
				// A null event is taken by JTable as a structure change, rebuilding the columns
				// and clearing the selection. The label then shows e.g. "Records 201 to 400 [of
				// 450]", the total coming from numRecords.
				fireTableChanged(null);
			}
			catch (Exception e) {}

			// Update navigate label:
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Drops all rows, keys and edit records without touching the database or the paging
		 * counters.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Update the display:
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Shifts every recorded index at or past the insert point up by one so each still names
		 * the same row, then inserts an all-null row and a null key and records the new row.
		 * Example: modifiedRows {2, 5} with an insert at 3 becomes {2, 6, 3}.
		 */
		public void addRow(int rowID) {
			// Adjust the values in the modifiedRows vector:
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowID) modifiedRows.setElementAt(new Integer(row+1), i);
			}

			// Process the row:
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowID);

			// Set up key entries and put key and row vectors in the vector:
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			// A null key makes checkDBRow return false, so save inserts this row rather than
			// updating one.
			keys.insertElementAt(newKey, rowID);

			// Record the added row:
			if (modifiedRows.indexOf(new Integer(rowID)) < 0) {
				modifiedRows.addElement(new Integer(rowID));
			}

			// Update the display:
			try {
				fireTableChanged(null);
			}
			catch (Exception e) {}
		}

		/**
		 * Rows that exist in tblContact lose the contact, its dependents and its supplier link,
		 * and the paging counters drop by one; none of this is committed here. The row is then
		 * taken out of modifiedRows and the indices above it shift down. Example: {2, 4, 6} with
		 * row 4 deleted becomes {2, 5}.
		 */
		public void deleteRow(int rowID) throws Exception {
			String delete;

			// Delete the row from the database:
			try {
				if (checkDBRow(rowID)) {
					long contactID = ((Long)getKeyValueAt(rowID, 0)).longValue();

					// Delete the Contact and the items attached to it:
					deleteContact(contactID);

					// Delete the Contact-Supplier link:
					delete = " delete from tblSupplierContact where " +
						" SupplierID = " + supplierID + " and " + 
						"   ContactID = " + contactID;
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			}
			catch (SQLException ex)	{	
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e) {
				throw(e);
			}

			// Remove the row from the modifiedRows vector:
			if (modifiedRows.indexOf(new Integer(rowID)) >= 0) {
				modifiedRows.remove(new Integer(rowID));
			}

			// Adjust the values in the modifiedRows vector:
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowID) modifiedRows.setElementAt(new Integer(row-1), i);
			}

			// Remove the row and key:
			rows.removeElementAt(rowID);
			keys.removeElementAt(rowID);

			// Update the display:
			fireTableRowsDeleted(rowID,rowID);
		}

		/**
		 * Writes each row in modifiedRows, updating rows whose key exists in tblContact and
		 * inserting the rest, then empties modifiedRows. The first row with a blank forename
		 * throws, so the rows written before it stay written and modifiedRows keeps every index,
		 * including those of rows already saved.
		 */
		public void save() throws Exception {
			int rowID;
			long contactID;
			int contactPositionID;
			String saveStatement = "";
			String salutation;
			String forenames;
			String surname;
			String telephone;
			String fax;
			String mobile;
			String emailAddress;
			String contactPosition;

			// Loop through rows:
			for (int row = 0; row < modifiedRows.size(); row++) {
				// Get row ID:
				rowID = modifiedRows.elementAt(row).intValue();

				// Check forenames have been set:
				if ((String)getValueAt(rowID,1) == null || ((String)getValueAt(rowID,1)).equals("")) throw new Exception("Please enter a forename");

				// Get values and format them:
				salutation = (String)getValueAt(rowID,0);
				forenames = (String)getValueAt(rowID,1);
				surname = (String)getValueAt(rowID,2);
				telephone = (String)getValueAt(rowID,3);
				fax = (String)getValueAt(rowID,4);
				mobile = (String)getValueAt(rowID,5);
				emailAddress = (String)getValueAt(rowID,6);
				contactPosition = (String)getValueAt(rowID,7);

				// Non-null values are trimmed, formatted by StringManager.SQLStringFormat and
				// quoted; a null stays null and string concatenation writes it as the word null,
				// which SQL reads as NULL.
				if (salutation != null) salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
				if (forenames != null) forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
				if (surname != null) surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
				if (telephone != null) telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
				if (fax != null) fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
				if (mobile != null) mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
				if (emailAddress != null) emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";

				contactPositionID = 0;
				// A null or unlisted position name leaves ID 0.
				if (contactPosition != null) contactPositionID = getContactPositionID(contactPosition);

				// Check if the row is already in the database:
				try {
					// Update or insert is chosen by whether the row's key ID is found in
					// tblContact.
					if (checkDBRow(rowID)) {
						// Get the ID of the row:
						contactID = ((Long)getKeyValueAt(rowID,0)).longValue();

						// Edit the Contact:
						saveStatement =  " update tblContact set " +
							"   Salutation = " + salutation + "," +
							"\t Forenames = " + forenames + "," +
							"\t Surname = " + surname + "," +
							"\t Telephone = " + telephone + "," +
								"\t Fax = " + fax + "," +
							"\t Mobile = " + mobile + "," +
							"\t EmailAddress = " + emailAddress + " where" +
							"\t ID = " + contactID;

						// Execute the update:
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)	{	
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Edit the Contact-Supplier link:
						saveStatement =  " update tblSupplierContact set " +
							"   ContactPositionID = " + contactPositionID + " where" +
							"\t SupplierID = " + supplierID + " and " +
							"   ContactID = " + contactID;

						// Execute the update:
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)	{	
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
					else {
						// Get a record ID from IDGenerator:
						try {
							// The new ID is stored in the row's key before the insert, so a later
							// save of the same row updates it instead of inserting it again.
							contactID = IDGenerator.getID("tblContact","ID");
							setKeyValueAt(new Long(contactID),rowID,0);
						}
						catch (Exception e) {
							throw(e);
						}

						// Create a new Contact:
						saveStatement = " insert into tblContact" +
							"   (ID," +
							"    ParentID," +
							"    ParentType," +
							"    Salutation," +
							"    Forenames," +
							"    Surname, " +
							"    Telephone," +
							"    Fax," +
							"    Mobile," +
							"    EmailAddress) values (" +
							contactID + "," +
							supplierID + "," +
							1 + "," +
								salutation + "," +
								forenames + "," +
								surname + "," +
								telephone + "," +
								fax + "," +
								mobile + "," +
								emailAddress + ")";

						// Execute the update:
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)	{	
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

						// Create a new Contact-Supplier link:
						saveStatement = " insert into tblSupplierContact" + 
							"   (SupplierID," + 
							"    ContactID," + 
							"    ContactPositionID) values (" + 
								supplierID + "," +
								contactID + "," +
								contactPositionID + ")";

						// Execute the update:
						try {
							Params.db_statement.executeUpdate(saveStatement);
						}
						catch (SQLException ex)	{	
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}
					}
				}
				catch(Exception e) {
					throw(e);
				}
			}

			// Empty the modified rows vector:
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Returns false without a query when the row has no key ID; otherwise it reports whether
		 * tblContact has a row with that ID.
		 */
		private boolean checkDBRow(int rowID) throws Exception {
			long contactID;
			boolean DBrecord = false;

			if (getKeyValueAt(rowID,0) != null) {
				contactID = ((Long)getKeyValueAt(rowID,0)).longValue();

				try {
					String query = " select 0 from " + 
						"  tblContact where " +
						" ID = " + contactID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) DBrecord = true;
					resultSet.close();
				}
				catch (SQLException ex)	{	
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}

			return DBrecord;
		}

		public int getFirstRecordSetRow(){
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow(){
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows(){
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count, not the page size.
		 */
		public int getNumRecordSetRows(){
			return numRecords;
		}

		public boolean getEndOfRecords(){
			return endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() { 
			return rows.size();
		}

		public String getColumnName(int column) {
	  		if (columnNames[column] != null) 
	    		return columnNames[column]; 
	    	else 
				return ""; 
		}

		/**
		 * Every one of the eight columns is declared as String.
		 */
		public Class getColumnClass(int column) {
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return String.class;
			if (column == 7) return String.class;
			return Object.class;
		}

		/**
		 * Every cell can be edited, so every column needs the editors set up in setColumnCells.
		 */
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<?> row = (Vector<?>)rows.elementAt(aRow);
	  		return row.elementAt(aColumn); 
		}

		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<?> key = (Vector<?>)keys.elementAt(aRow);
			return key.elementAt(aColumn); 
		}

		/**
		 * Records the row once, however many of its cells change, and fires an update for the
		 * single cell.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}

		/**
		 * Keys are never displayed, so no table event is fired.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) 
				return false;
			else
				return true;
		}

		// Get names for the selected contacts:
		public Vector<String> getSelectedContactNames() {
			// Reads the table's selected row indices and uses them as model rows directly, since
			// the table has no sorter that would reorder them.
			String salutation;
			String forenames;
			String surname;
			String contactName;
			int rowID;

			Vector<String> contactNames = new Vector<String>();

			int[] selectedRows = contactsTable.getSelectedRows();

			for (int i = 0; i < selectedRows.length; i++) {
				rowID = selectedRows[i];
				salutation = (String)getValueAt(rowID, 0);
				forenames = (String)getValueAt(rowID, 1);
				surname = (String)getValueAt(rowID, 2);
				contactName = Params.formatName(salutation, forenames, surname);
				contactNames.addElement(contactName);
			}

			return contactNames;
		}

		// Get details for the selected contacts:
		public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
			// Builds one three-element entry per selected row: ID, the formatted name followed by
			// a newline and the address, and the email. In mode 0 the address is the email and
			// rows without one are left out; in mode 1 it is the given address, and any other mode
			// gives an empty address.
			long ID;
			String salutation;
			String forenames;
			String surname;
			String emailAddress;
			String contactName;
			String contactAddress;
			int rowID;

			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
			Vector<Object> contact;

			int[] selectedRows = contactsTable.getSelectedRows();

			for (int i = 0; i < selectedRows.length; i++) {
				rowID = selectedRows[i];

				// The key is cast and unboxed, so a selected row must have been saved and given an
				// ID.
				ID = ((Long)getKeyValueAt(rowID,0)).longValue();
				salutation = (String)getValueAt(rowID, 0);
				forenames = (String)getValueAt(rowID, 1);
				surname = (String)getValueAt(rowID, 2);
				emailAddress = (String)getValueAt(rowID, 6);
				contactName = Params.formatName(salutation, forenames, surname);

				contactAddress = "";
				if (mode == 0) contactAddress = contactName + "\n" + emailAddress;
				if (mode == 1) contactAddress = contactName + "\n" + address;

				// Don't have a blank email address for the sending email:
				if (mode == 0 && (emailAddress == null || emailAddress.equals(""))) 
					continue;
				else {
					contact = new Vector<Object>();
					contact.add(Long.valueOf(ID));
					contact.add(contactAddress);
					contact.add(emailAddress);
					contactDetails.addElement(contact);
				}
			}

			return contactDetails;
		}

		// Get details for the selected contacts:
		public Vector<Vector<Object>> getSelectedContactDetails() {
			// Builds one nine-element entry per selected row: the contact ID, then the eight
			// column values in table order.
			long ID;
			String salutation;
			String forenames;
			String surname;
			String telephone;
			String fax;
			String mobile;
			String emailAddress;
			String contactPosition;
			int rowID;

			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
			Vector<Object> contact;

			int[] selectedRows = contactsTable.getSelectedRows();

			for (int i = 0; i < selectedRows.length; i++) {
				rowID = selectedRows[i];

				ID = ((Long)getKeyValueAt(rowID,0)).longValue();
				salutation = (String)getValueAt(rowID, 0);
				forenames = (String)getValueAt(rowID, 1);
				surname = (String)getValueAt(rowID, 2);
				telephone = (String)getValueAt(rowID, 3);
				fax = (String)getValueAt(rowID, 4);
				mobile = (String)getValueAt(rowID, 5);
				emailAddress = (String)getValueAt(rowID, 6);
				contactPosition = (String)getValueAt(rowID, 7);

				contact = new Vector<Object>();

				contact.add(Long.valueOf(ID));
				contact.add(salutation);
				contact.add(forenames);
				contact.add(surname);
				contact.add(telephone);
				contact.add(fax);
				contact.add(mobile);
				contact.add(emailAddress);
				contact.add(contactPosition);

				contactDetails.addElement(contact);
			}

			return contactDetails;
		}
	}

	//-------------------------------------------------------------------------
	// Method Name	: deleteContact(long contactID)
	// Description	: Delete a Contact.
	//-------------------------------------------------------------------------
	public static void deleteContact(long contactID) throws Exception {
		// Deletes a contact and what hangs off it: for each contact history row, its email with
		// attachment rows and files, or its letter, then the history row itself, followed by the
		// contact's tasks and finally the tblContact row. Nothing is committed here.
		String 		query = "";
		String 		query2 = "";
		String		query3 = "";
		String 		delete = "";
		ResultSet 	resultSet3;	
		ResultSet 	resultSet2;	
		long		emailID;
		long		letterID;
		int 		contactHistoryID;
		int 		contactType;
		int 		attachmentID;
		String 		filename;
		File 		attachmentFile;
		File 		directory;
		Vector<File>	attachmentFiles = new Vector<File>();

		try {
			// Delete ContactHistory items attached to the Contact:
			query3 = " select ID," +
				 	 "\t ContactType," +
				 	 "\t EmailID," +
				 	 "\t LetterID from" + 
				 	 "   tblContactHistory where" +
				 	 "  ContactID = " + contactID;
			// Three statements are used because executing on a JDBC Statement closes that
			// statement's open result set; the outer loop reads from db_statement3, the attachment
			// loop from db_statement2, and every delete runs on db_statement.
			resultSet3 = Params.db_statement3.executeQuery(query3);
			while (resultSet3.next()) {
				contactHistoryID = resultSet3.getInt(1);
				contactType = resultSet3.getInt(2);
				emailID = resultSet3.getLong(3);
				letterID = resultSet3.getLong(4);

				// Contact type 1 rows own an email and type 2 rows own a letter; for any other
				// type only the history row is deleted.
				if (contactType == 1) {
					// Delete the email's attachments and queue the attachment folder for removal:
					attachmentFiles = new Vector<File>();
					query2 = " select AttachmentID," + 
						 "\t Filename from" +
						 "   tblEmailAttachment where" +
						 "  EmailID = " + emailID;
					resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next()) {
						attachmentID = resultSet2.getInt(1);
						filename = resultSet2.getString(2);
						delete = " delete from tblEmailAttachment where " +
							 " EmailID = " + emailID +
							 " and    AttachmentID = " + attachmentID;
						Params.db_statement.executeUpdate(delete);
						if (filename != null) {
							attachmentFile = new File(filename.trim());
							attachmentFiles.addElement(attachmentFile);
						}
					}
					resultSet2.close();

					delete = " delete from tblEmail where " +
						 " ID = " + emailID;
					Params.db_statement.executeUpdate(delete);

					// Attachment files are deleted only after the email and attachment rows have
					// been deleted.
					for (int i = 0; i < attachmentFiles.size(); i++) {
						attachmentFile = attachmentFiles.elementAt(i);
						attachmentFile.delete();
					}

					// The email's folder under Params.attachmentDirectory, named by the email ID,
					// is added to Params.tempFiles rather than deleted here.
					directory = new File(Params.attachmentDirectory,""+emailID);
					Params.tempFiles.addElement(directory);
				}

				if (contactType == 2) {
					delete = " delete from tblLetter where " +
						 " ID = " + letterID;
					Params.db_statement.executeUpdate(delete);
				}

				delete = " delete from tblContactHistory where " + 
					 " ContactID = " + contactID +
					 " and    ID = " + contactHistoryID;
				Params.db_statement.executeUpdate(delete);
			}
			resultSet3.close();

			// Delete all Tasks attached to the Contact:
			delete = " delete from tblTask where " +
				 " ContactID = " + contactID;
			// Tasks go before the contact row is deleted at the end.
			Params.db_statement.executeUpdate(delete);

			// Delete the Contact:
			delete = " delete from tblContact where " +
				 " ID = " + contactID;
			Params.db_statement.executeUpdate(delete);
		}
		catch (SQLException ex)	{	
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch(Exception e) {
			throw(e);
		}
	}
}
