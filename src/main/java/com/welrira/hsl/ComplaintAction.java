/*
 * Swing panel that lists the actions recorded against one complaint in an editable seven-column
 * table, loaded from tblComplaintAction in pages of up to 500 rows. Callers drive it through init
 * (loads the user list), find(long) (loads a complaint's actions), add, save(long), delete and
 * clear. The inner ComplaintActionModel holds the displayed values and the database keys in
 * parallel row vectors, tracks which rows were edited or inserted, and builds every SQL statement
 * with complaintID, so find or save must set that ID before the model runs. Each reload fires a
 * full structure change, so the panel re-applies column widths, renderers and editors afterwards.
 * Any change to the cost column recomputes the total and pushes it to the parent object by
 * reflection.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.CheckBoxCellEditor;
import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ComplaintAction extends JPanel {
	
	/**
	 * Receives the running cost total through a public setTotalMiscCost(Float) method looked up by
	 * reflection, so any class passed here needs that method.
	 */
	private Object parent;
	
	/**
	 * Owner for the error, confirm and notes dialogs.
	 */
	private JFrame parentFrame;
	
	/**
	 * ID of the complaint whose actions are shown. Every query, update, insert and delete
	 * concatenates it into the SQL, and clear() resets it to 0.
	 */
	private long complaintID;
	
	private ComplaintActionModel complaintActionModel = new ComplaintActionModel();
	private JTable complaintActionTable = new JTable(complaintActionModel);
	private JScrollPane complaintActionTableScrollPane = new JScrollPane(complaintActionTable);
	        
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column index used for the order by clause. It starts at 0 (action date), descending,
	 * so the newest actions come first.
	 */
	private int sortColumn = 0;
	private String sortDirection = "desc";
	
	/**
	 * Lowest selected row index, updated by the selection listener. It is -1 when nothing is
	 * selected.
	 */
	private int selectedRow;
	
	/**
	 * Last key press seen by any cell editor's Tab handler. It is reset to null once a Tab has
	 * moved editing to another cell.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * Date editor installed in column 0. setColumnCells replaces it on every call, and editCell
	 * focuses whichever instance is current.
	 */
	private JDatePicker datePicker;
	
	/**
	 * userIDs and userNames are parallel: index i of one belongs with index i of the other. Index
	 * 0 is an empty pair so that the user combos offer a blank choice.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	
	ComplaintAction(Object parent, JFrame parentFrame) {
		
	    this.parent = parent;
	    this.parentFrame = parentFrame;
	    resultsTable();
	    JPanel navigationPanel = setupNavigationPanel();
	    setLayout(new BorderLayout(0,5));
	    add(complaintActionTableScrollPane, BorderLayout.CENTER);
	    add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5,5,5,5));
		
	}
	
	/**
	 * Sets up the table once: viewport size, cell setup, header-click sorting and selection
	 * tracking.
	 */
	private void resultsTable() {
		
		complaintActionTable.setPreferredScrollableViewportSize(new Dimension(720, 100));
		setColumnSizes();
		setColumnCells();
		
		complaintActionTable.setShowHorizontalLines(false);
		
		// Rows are three lines tall so that the multi-line Notes and Action Required cells show
		// more than one line of text.
		complaintActionTable.setRowHeight(complaintActionTable.getRowHeight() * 3);
		
		JTableHeader th = complaintActionTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = complaintActionTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = complaintActionTable.convertColumnIndexToModel(viewColumn);
				
				// A single click on a header re-sorts by that column. Clicking the current sort
				// column flips the direction, and a new column always starts ascending. For
				// example, with date sorted descending, a click on User gives User asc, and a
				// second click on User gives User desc.
				if(e.getClickCount() == 1 && column != -1) {
					if(column == sortColumn) {
						if(sortDirection.equals("asc"))
							sortDirection = "desc";
						else
							sortDirection = "asc";
					}
					else
						sortDirection = "asc";
					
					sortColumn = column;
					
					// Re-runs the query from the first page with the new order by clause, so any
					// unsaved edits in the current page are dropped.
					find();
					
				}
			}
		});
		
		complaintActionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				
				// Get row selection model
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				
				// Get selected row
				selectedRow = lsm.getMinSelectionIndex();
				
			}

		});
		
	}
	
	/**
	 * Builds the footer: a record-range label on the left and back/forward page buttons on the
	 * right. Both buttons start disabled until find() loads data.
	 */
	private JPanel setupNavigationPanel() {
		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));
		
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
				
		navigateBack.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				
				try {
					
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					// Re-queries and loads the previous page. The model fires a structure change,
					// which rebuilds the columns and clears the selection, so widths, editors and
					// the first-row selection have to be restored afterwards.
					complaintActionModel.previousRecordSet();
					
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					complaintActionTable.addRowSelectionInterval(0, 0);
					complaintActionTable.requestFocus();
					
					// Back is available only when the page does not start at record 1. Forward is
					// available only until the model reports that no rows remain after this page.
					if(complaintActionModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);
					
					if(complaintActionModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
						
				} catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				
			}

		});

		navigateForward.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				
				try {
					
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					// Loads the next page by re-running the query and skipping the rows already
					// passed. Edits that have not been saved on the current page are lost.
					complaintActionModel.nextRecordSet();
					
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					complaintActionTable.addRowSelectionInterval(0, 0);
					complaintActionTable.requestFocus();
					
					if(complaintActionModel.getFirstRecordSetRow() == 1)
						navigateBack.setEnabled(false);
					else
						navigateBack.setEnabled(true);

					if(complaintActionModel.getEndOfRecords())
						navigateForward.setEnabled(false);
					else
						navigateForward.setEnabled(true);
					
				} catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				
			}

		});
		
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);
		
		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);
		
		return navPanel;
		
	}

	/**
	 * Preferred widths for the seven model columns. They have to be re-applied after each
	 * structure change, because JTable recreates its columns when the model fires
	 * tableChanged(null).
	 */
	private void setColumnSizes() {
		
		TableColumn column = null;
		
		column = complaintActionTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		
		column = complaintActionTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		
		column = complaintActionTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(150);

		column = complaintActionTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(150);
		
		column = complaintActionTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(100);

		column = complaintActionTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(60);

		column = complaintActionTable.getColumnModel().getColumn(6);
		column.setPreferredWidth(80);
		
	}
	
	/**
	 * Installs the header tooltip and a renderer and editor for each column. It is called again
	 * after every reload, because the recreated columns lose them. Each editor's key listener
	 * moves editing with Tab to the next column and with Shift+Tab to the previous one.
	 */
	private void setColumnCells() {
		
		TableCellRenderer headerRenderer = complaintActionTable.getTableHeader().getDefaultRenderer();
	    if (headerRenderer instanceof DefaultTableCellRenderer) {
	    	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Complaint Actions");
	    	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
	    }
		
		DateRenderer dateRenderer = new DateRenderer();
		dateRenderer.setToolTipText("Action date");
		dateRenderer.setHorizontalAlignment(JLabel.CENTER);
		complaintActionTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
		
		datePicker = new JDatePicker() {

			public void commitEdit() {
			
				// Fills in a month or year the user left out with the current date's month or year
				// before committing, so a partly typed date is still accepted. A failure to read
				// the current date is ignored, and the commit goes ahead as entered.
				if(!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch(Exception e) {}
				}
				if(!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch(Exception e) {}
				}
				super.commitEdit();
			}

		};
	
		datePicker.setDateFormat(DateFormat.SHORT);
		datePicker.setEditable(true);
		
		// Initialise datepicker editor and listener
		datePicker.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				// Tab is consumed so that the table does not also move focus. From the date
				// column, Shift+Tab wraps back to the cost column (6) and Tab goes to the user
				// column (1).
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 6);
					else
						editCell(complaintActionTable.getSelectedRow(), 1);
					lastKeyEvent = null;
				}
				
			}

		});
		
		TableCellEditor dateEditor = JDatePicker.createTableCellEditor(datePicker);
		
		complaintActionTable.getColumnModel().getColumn(0).setCellEditor(dateEditor);

		MyDefaultCellRenderer userRenderer = new MyDefaultCellRenderer();
		userRenderer.setToolTipText("User");
		userRenderer.setHorizontalAlignment(JLabel.CENTER);
		complaintActionTable.getColumnModel().getColumn(1).setCellRenderer(userRenderer);

		// Use a TextFieldList to display the list of items (this is used to obtain the auto-completing text)
		TextFieldList userList = new TextFieldList(userNames);
		// Initialise the combobox with initial values and set its default editor as our auto-completing one...
		JComboBox userComboBox = new JComboBox(userNames);
		AutoCompleteComboBoxEditor userAutoCompleteEditor = new AutoCompleteComboBoxEditor(userList, userComboBox);
		userComboBox.setEditor(userAutoCompleteEditor);
		userComboBox.setEditable(true);
		       
		// Initialise table combobox editor
		ComboBoxCellEditor userCellEditor = new ComboBoxCellEditor(userComboBox);
		
		userAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 0);
					else
						editCell(complaintActionTable.getSelectedRow(), 2);
					lastKeyEvent = null;
				}
				
			}

		});
		
		complaintActionTable.getColumnModel().getColumn(1).setCellEditor(userCellEditor);
		
		// Columns 2 and 3 both render multi-line text. Each gets its own renderer and its own
		// dialog-style editor, titled Notes and Action Required.
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Notes");
		
		complaintActionTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		
		MultiLineCellEditor multiLineEditor = new MultiLineCellEditor(parentFrame, "Notes", true, true);
		
		multiLineEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 1);
					else
						editCell(complaintActionTable.getSelectedRow(), 3);
					lastKeyEvent = null;
				}
				
			}

		});
		
		complaintActionTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Action required");
		
		complaintActionTable.getColumnModel().getColumn(3).setCellRenderer(multiLineRenderer);

		multiLineEditor = new MultiLineCellEditor(parentFrame, "Action Required", true, true);
		
		multiLineEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 2);
					else
						editCell(complaintActionTable.getSelectedRow(), 4);
					lastKeyEvent = null;
				}
				
			}

		});

		complaintActionTable.getColumnModel().getColumn(3).setCellEditor(multiLineEditor);
		
		userRenderer = new MyDefaultCellRenderer();
		userRenderer.setToolTipText("Action required by user");
		userRenderer.setHorizontalAlignment(JLabel.CENTER);
		complaintActionTable.getColumnModel().getColumn(4).setCellRenderer(userRenderer);

		// Use a TextFieldList to display the list of items (this is used to obtain the auto-completing text)
		TextFieldList actionRequiredUserList = new TextFieldList(userNames);
		// Initialise the combobox with initial values and set its default editor as our auto-completing one...
		JComboBox actionRequiredUserComboBox = new JComboBox(userNames);
		AutoCompleteComboBoxEditor actionRequiredUserAutoCompleteEditor = new AutoCompleteComboBoxEditor(actionRequiredUserList, actionRequiredUserComboBox);
		actionRequiredUserComboBox.setEditor(actionRequiredUserAutoCompleteEditor);
		actionRequiredUserComboBox.setEditable(true);
		       
		// Initialise table combobox editor
		ComboBoxCellEditor actionRequiredUserCellEditor = new ComboBoxCellEditor(actionRequiredUserComboBox);
		
		actionRequiredUserAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 3);
					else
						editCell(complaintActionTable.getSelectedRow(), 5);
					lastKeyEvent = null;
				}
				
			}

		});
		
		complaintActionTable.getColumnModel().getColumn(4).setCellEditor(actionRequiredUserCellEditor);

		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Actioned");
		complaintActionTable.getColumnModel().getColumn(5).setCellRenderer(checkBoxRenderer);
		
		// The Actioned column edits a Boolean with a centred check box. A single click starts
		// editing, so one click toggles the value.
		JCheckBox actioned = new JCheckBox();
		actioned.setHorizontalAlignment(JCheckBox.CENTER);
		CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor(actioned);
		checkBoxEditor.setClickCountToStart(1);
		
		checkBoxEditor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 4);
					else
						editCell(complaintActionTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
				
			}

		});
		
		complaintActionTable.getColumnModel().getColumn(5).setCellEditor(checkBoxEditor);
		
		userRenderer = new MyDefaultCellRenderer();
		userRenderer.setToolTipText("Cost");
		userRenderer.setHorizontalAlignment(JLabel.RIGHT);
		complaintActionTable.getColumnModel().getColumn(6).setCellRenderer(userRenderer);
		
		// Cost is edited in an AmountField that uses the application's amount format. The model
		// reformats and validates the value again in setValueAt.
		AmountField miscCost = new AmountField();
		miscCost.setAmountFormat(Params.amountFormat);
		CellEditor editor = new CellEditor(miscCost);
		editor.setClickCountToStart(1);
		
		editor.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				
				lastKeyEvent = ke;
				
				if(ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if(lastKeyEvent.isShiftDown())
						editCell(complaintActionTable.getSelectedRow(), 5);
					else
						editCell(complaintActionTable.getSelectedRow(), 0);
					lastKeyEvent = null;
				}
				
			}

		});

		complaintActionTable.getColumnModel().getColumn(6).setCellEditor(editor);
		
	}
	
	/**
	 * Moves the viewport so that the given row's top-left corner is at the top of the view, for
	 * example to show a row just inserted by add().
	 */
	private void scrollRowToVisible(int row) {
		
		JViewport viewport = complaintActionTableScrollPane.getViewport();
		Rectangle rect = complaintActionTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		
		Params.frame.repaint();
		
	}

	/**
	 * Runs later on the event queue, so the key event or editor stop that triggered it finishes
	 * first. It then selects the row, starts editing and focuses the editor component. The casts
	 * assume the editor types installed by setColumnSizes' companion setColumnCells: if a column's
	 * editor type changes there, the matching branch here has to change too.
	 */
	private void editCell(final int row, final int column) {
		
		// Start editing later on the event queue and focus the cell's editor component
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				
				complaintActionTable.clearSelection();
				complaintActionTable.addRowSelectionInterval(row, row);
				complaintActionTable.editCellAt(row, column);
				complaintActionTable.requestFocus();
				if(column == 0)
					datePicker.requestFocus();
				else if(column == 2 || column == 3)
					((MultiLineCellEditor)complaintActionTable.getCellEditor(row, column)).getComponent().requestFocus();
				else if(column == 1 || column == 4)
					((ComboBoxCellEditor)complaintActionTable.getCellEditor(row, column)).getComponent().requestFocus();
				else if(column == 5)
					((CheckBoxCellEditor)complaintActionTable.getCellEditor(row, column)).getComponent().requestFocus();
				else
					((DefaultCellEditor)complaintActionTable.getCellEditor(row, column)).getComponent().requestFocus();
				
			}

	    });
		
	}

	private String getUserName(String userID) {
		
		String userName = null;
		
		int i = userIDs.indexOf(userID);
		userName = userNames.elementAt(i);
		
		return userName;
		
	}

	/**
	 * Maps a displayed user name back to its ID through the parallel vectors. The blank name gives
	 * the blank ID at index 0, and a name not in the list gives null, which save() writes as SQL
	 * NULL.
	 */
	private String getUserID(String userName) {
		
		String userID = null;
		
		int i = userNames.indexOf(userName);
		if(i >= 0)
			userID = userIDs.elementAt(i);
		
		return userID;
		
	}

	/**
	 * Reloads both user vectors in place. They are emptied rather than replaced, so the combos
	 * built on them keep seeing the same vector objects. The blank entry goes first, then every
	 * tblUser row in name order, trimmed. A user with a blank name is listed under their ID so
	 * that the name-to-ID lookup still has something to match.
	 */
	private void getUsers() throws Exception {
		
		userIDs.removeAllElements();
		userNames.removeAllElements();
		
		userIDs.addElement("");
		userNames.addElement("");
		
		String query =	" select UserID,	 UserName from	 tblUser " +
				   		" order by UserName";

		ResultSet resultSet;
		String userID;
		String userName;
        
		try {
			resultSet = Params.db_statement.executeQuery(query);
        
			while(resultSet.next()) {
				
				userID = resultSet.getString(1);
				userName = resultSet.getString(2);
				
				if(userID != null)
					userID = userID.trim();
				if(userName != null)
					userName = userName.trim();
				if((userName == null || userName.equals("")) && userID != null)
					userName = userID;
				
				userIDs.addElement(userID);
				userNames.addElement(userName);
				
			}
			
			resultSet.close();
			
        } catch(SQLException ex) {
            // SQL errors are rethrown as a plain Exception whose message includes the SQL state
            // and vendor error code. The other model methods use the same pattern.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } 
		
	}

	/**
	 * Calls the parent's public setTotalMiscCost(Float) by reflection, passing the amount boxed. A
	 * missing method or a failure inside it is only printed, so the panel keeps working when the
	 * parent does not provide one.
	 */
	private void setTotalMiscCost(float amount) {
		
		try {
			
			Class[] parameterTypes = {Float.class};
			Object[] arguments = {new Float(amount)};
			Method setTotalMiscCostMethod = parent.getClass().getMethod("setTotalMiscCost", parameterTypes);
			setTotalMiscCostMethod.invoke(parent, arguments);
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Loads the user list for the two user combos. A database error is shown in a dialog rather
	 * than thrown.
	 */
	public void init() {
		
		try {
			getUsers();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Empties the table and hides the paging controls, leaving the panel with no complaint
	 * selected.
	 */
	public void clear() {
		
		complaintID = 0;
		
		complaintActionModel.clear();
		setColumnSizes();
		setColumnCells();
    	navigateBack.setVisible(false);
    	navigateForward.setVisible(false);
    	navigateLabel.setVisible(false);
		
	}

	public void find(long complaintID) {
		
		this.complaintID = complaintID;
		
		find();
		
	}

	/**
	 * Runs the query for the current complaint and sort. A query error is shown, and the table is
	 * still reset. With no rows the paging controls are hidden. Otherwise the first row is
	 * selected, the controls are shown and Back is disabled, because a fresh query always starts
	 * at record 1.
	 */
	private void find() {
		
		try {		
			complaintActionModel.executeQuery();
		} catch(Exception e){
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();

		if(complaintActionModel.getRowCount() < 1) {
			
			complaintActionModel.clear();
			complaintActionModel.clear();
			setColumnSizes();
			setColumnCells();
	    	navigateBack.setVisible(false);
	    	navigateForward.setVisible(false);
	    	navigateLabel.setVisible(false);
			
		} else {
			complaintActionTable.addRowSelectionInterval(0, 0);
			complaintActionTable.requestFocus();
	    	navigateBack.setVisible(true);
	    	navigateForward.setVisible(true);
	    	navigateLabel.setVisible(true);
			navigateBack.setEnabled(false);
			if(!complaintActionModel.getEndOfRecords())
				navigateForward.setEnabled(true);
		}
		
	}
	
	/**
	 * Editing is stopped first so that a pending value is stored in the model before the rows
	 * shift. The blank row goes just below the selected row, or at the top when nothing is
	 * selected. For example, with row 3 selected the new row becomes row 4 and its date cell opens
	 * for editing.
	 */
	public void add() {
		
		if(complaintActionTable.isEditing())
			complaintActionTable.getCellEditor().stopCellEditing();

		int rowId = 0;

		if(complaintActionTable.getSelectedRowCount() > 0) {
			rowId = complaintActionTable.getSelectedRow();
			rowId++;
		}
		
		complaintActionModel.addRow(rowId);
		
		setColumnSizes();
		setColumnCells();
		complaintActionTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		editCell(rowId, 0);
		
	}

	/**
	 * Sets the complaint ID before saving. A complaint that has just been created can then have
	 * its actions inserted under the new ID.
	 */
	public void save(long complaintID) throws Exception {
		
		this.complaintID = complaintID;
		
		save();
		
	}

	/**
	 * Stopping the active editor first commits the value being typed, so that it is part of the
	 * modified rows that get saved.
	 */
	private void save() throws Exception {
		
		if(complaintActionTable.isEditing())
			complaintActionTable.getCellEditor().stopCellEditing();

		try {
			complaintActionModel.save(true);
		} catch(Exception e) {
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
		
	}

	public void delete() throws Exception {
		
		if(complaintActionTable.isEditing())
			complaintActionTable.getCellEditor().stopCellEditing();

		// Asks for confirmation before any row is removed from the model or the database.
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only YES continues. NO or closing the dialog cancels.
		if(option != JOptionPane.YES_OPTION)
			return;

		int rowId = 0;

		if(complaintActionTable.getSelectedRowCount() > 0) {
			rowId = complaintActionTable.getSelectedRow();
			
			int[] selectRows = complaintActionTable.getSelectedRows();
			
			// Selected rows are deleted from the highest index down, so that indices still to be
			// processed are not shifted by earlier removals. For example, with rows 2 and 5
			// selected, row 5 goes first and row 2 is still row 2. After each removal the
			// selection moves to the row above the deleted one, or stays on row 0.
			for(int i = (complaintActionTable.getSelectedRowCount() - 1); i >= 0; i--) {
				
				rowId = selectRows[i];
				
				try {
					complaintActionModel.deleteRow(rowId);
				} catch(Exception e) {
					throw e;
				}
				
				if(complaintActionModel.getRowCount() > 0) {
					complaintActionTable.clearSelection();
					if(rowId == 0)
						complaintActionTable.addRowSelectionInterval(0, 0);
					else
						complaintActionTable.addRowSelectionInterval(rowId-1, rowId-1);
				}
			}			
			
		} else {
			throw new Exception("No Row Selected");
		}
		
		// The delete statements are committed as one step on the shared connection. If the commit
		// fails, a rollback is attempted and the error is shown rather than thrown.
		try {
			Params.db.commit();
		} catch(Exception ce) {
			try {
				Params.db.rollback();
			} catch(SQLException e) {}
			JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	public boolean modified() {
		
		return(complaintActionModel.modified());

	}
	
	public int getNumberOfItems() {
		
		return complaintActionModel.getRowCount();
		
	}
	
	/**
	 * Table model for one page of actions. rows holds the seven display values per row. keys holds
	 * a one-element vector with the row's ItemID, which is null until the row is first saved.
	 * modifiedRows lists the view indices of rows that were edited or inserted since the last load
	 * or save.
	 */
	class ComplaintActionModel extends AbstractTableModel {
		
		String query;
		String countQuery;
		ResultSet resultSet;
		String[] columnNames = {
				 "Date",
				 "User",
				 "Notes",
				 "Action Required",
				 "Req'd By",
				 "Actioned",
				 "Cost"
				};
		
		/**
		 * rows and keys must always have the same size and order. addRow and deleteRow insert and
		 * remove at the same index in both.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		/**
		 * Page size. It also sets how far previousRecordSet steps back: the current page's row
		 * count plus one full page.
		 */
		int numRecordSetRows = 500;
		
		public ComplaintActionModel() {}

		/**
		 * Builds the data and count queries for the current complaint, then appends the order by
		 * clause for the column chosen in the header. A failed count is only shown. Paging is then
		 * reset and the first page is loaded.
		 */
		public void executeQuery() throws Exception {
			
			query = " select tblComplaintAction.ItemID, " +
					"	 tblComplaintAction.ActionDate, " +
					"	 tblUser1.UserName, " +
					"	 tblComplaintAction.Notes, " +
					"	 tblComplaintAction.ActionRequired, " +
					"	 tblUser2.UserName, " +
					"    tblComplaintAction.Actioned, " +
					"    tblComplaintAction.MiscCost " +
					"from   (tblComplaintAction left join tblUser as tblUser1 on " +
					"    tblUser1.UserID = tblComplaintAction.UserID) left join tblUser as tblUser2 on " +
					"    tblUser2.UserID = tblComplaintAction.RequiredByUserID " +
					"where	 tblComplaintAction.ComplaintID = " + complaintID;
			
			countQuery = " select count(*) " +
					 	 "from   (tblComplaintAction left join tblUser as tblUser1 on " +
						 "    tblUser1.UserID = tblComplaintAction.UserID) left join tblUser as tblUser2 on " +
						 "    tblUser2.UserID = tblComplaintAction.RequiredByUserID " +
						 " where  tblComplaintAction.ComplaintID = " + complaintID;

			if(sortColumn == 0)
				query += " order by tblComplaintAction.ActionDate " + sortDirection;
			if(sortColumn == 1)
				query += " order by tblUser1.UserName " + sortDirection;
			if(sortColumn == 2)
				query += " order by tblComplaintAction.Notes " + sortDirection;
			if(sortColumn == 3)
				query += " order by tblComplaintAction.ActionRequired " + sortDirection;
			if(sortColumn == 4)
				query += " order by tblUser2.UserName " + sortDirection;
			if(sortColumn == 5)
				query += " order by tblComplaintAction.Actioned " + sortDirection;
			if(sortColumn == 6)
				query += " order by tblComplaintAction.MiscCost " + sortDirection;
			
			try {
				getNumRecords();
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			try {
				nextRecordSet();
			} catch(Exception e) {
				throw e;
			}
			
		}

		public void getNumRecords() throws Exception {

			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if(resultSet.next())
					numRecords = resultSet.getInt(1);
				resultSet.close();
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}

		/**
		 * Re-runs the full query and advances the cursor past the lastRecordSetRow rows already
		 * shown. For example, with lastRecordSetRow at 500 the loop calls next() 500 times and
		 * leaves firstRecordSetRow at 501, and rows 501 to 1000 are loaded. Pending edits and
		 * unsaved rows are discarded.
		 */
		public void nextRecordSet() throws Exception {

			if(endOfRecords)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if(lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Steps back by re-running the query and skipping everything before the previous page.
		 * From records 1001-1500 (last 1500, current 500), the skip target is 1500-(500+500)=500,
		 * so rows 501-1000 load. A short page works the same way: last 1200 with current 200 gives
		 * 1200-700=500.
		 */
		public void previousRecordSet() throws Exception {

			if(firstRecordSetRow == 1)
				return;

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();

			modifiedRows = new Vector<Integer>();

			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if(firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				while(firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			try {
				loadRecordSet();
			} catch(Exception e) {
				throw e;
			}

			resultSet.close();

		}

		/**
		 * Reads at most numRecordSetRows (500) rows from the current cursor position into
		 * rows/keys, and advances lastRecordSetRow by one per row. A short page sets endOfRecords,
		 * and so does a full page with no row after it.
		 */
		private void loadRecordSet() throws Exception {

			LightDateField actionDate = new LightDateField();
			actionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField miscCost = new LightAmountField();
			miscCost.setAmountFormat(Params.amountFormat);

			numCurrentSetRows = 0;

			for(int row = 0; row < numRecordSetRows; row++) {

				if(!resultSet.next()) {
					endOfRecords = true;
					break;
				}

				int itemID = resultSet.getInt(1);
				actionDate.setDate(resultSet.getDate(2));
				String userName = resultSet.getString(3);
				String notes = resultSet.getString(4);
				String actionRequired = resultSet.getString(5);
				String actionRequiredByUserName = resultSet.getString(6);
				String action = resultSet.getString(7);
				miscCost.setAmount(resultSet.getFloat(8));

				if(userName != null) userName = userName.trim();
				if(notes != null) notes = notes.trim();
				if(actionRequired != null) actionRequired = actionRequired.trim();
				if(actionRequiredByUserName != null) actionRequiredByUserName = actionRequiredByUserName.trim();

				boolean actioned = false;
				// The database stores Actioned as the text T or F. Only an exact T counts as
				// actioned, and null or any other value shows unticked.
				if(action != null && action.equals("T"))
					actioned = true;

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(actionDate.getDate().getTime());
				newRow.addElement(userName);
				newRow.addElement(notes);
				newRow.addElement(actionRequired);
				newRow.addElement(actionRequiredByUserName);
				newRow.addElement(new Boolean(actioned));
				// Cost is kept as formatted text in the amount format, which is the same form the
				// editor and setValueAt produce.
				newRow.addElement(miscCost.getText());
				rows.addElement(newRow);

				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(new Integer(itemID));
				keys.addElement(newKey);

				numCurrentSetRows++;
				lastRecordSetRow++;

			}
			// The peek after a full page consumes a row. This is harmless, because the result set
			// is closed afterwards and each page re-runs the query from the start.
			if(!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			
			try {
				fireTableChanged(null);
			} catch(Exception e) {}
				
			// The label shows the record range and the total from the count query, for example
			// "Records 501 to 1000 [of 1234]".
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");

		}

		/**
		 * Drops all rows, keys and pending modifications without touching the database. Paging
		 * counters are left as they are.
		 */
		public void clear() {

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch(Exception e) {}

		}

		/**
		 * Indices in modifiedRows at or after the insert point shift up by one to follow their
		 * rows. For example, [2,5] with an insert at 3 becomes [2,6], and then 3 is added for the
		 * new row. The new row has null values, Actioned false and a null key, which marks it as
		 * not yet in the database.
		 */
		public void addRow(int rowId) {

			for(int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row >= rowId)
					modifiedRows.setElementAt(new Integer(row+1), i);
			}
			
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(new Boolean(false));
			newRow.addElement(null);

			rows.insertElementAt(newRow, rowId);

			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);

			keys.insertElementAt(newKey, rowId);

			if(modifiedRows.indexOf(new Integer(rowId)) < 0)
				modifiedRows.addElement(new Integer(rowId));

			try {
				fireTableChanged(null);
			} catch(Exception e) {}

		}

		/**
		 * Deletes the database record only when the row's key matches an existing ItemID, so an
		 * unsaved row is just dropped from the model. The row's index is then removed from
		 * modifiedRows, and higher indices shift down. For example, [1,4,6] minus row 4 becomes
		 * [1,5]. Finally the cost total is recomputed.
		 */
		public void deleteRow(int rowId) throws Exception {

			if(checkDBRow(rowId)) {

				int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();
	
				// Now delete current row...
	
				String delete = " delete from tblComplaintAction " + 
								" where	 ComplaintID = " + complaintID +
								" and	 ItemID = " + itemID;
	
				try {			
					Params.db_statement.executeUpdate(delete);
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				} catch(SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch(Exception e) {
					throw e;
				}			

			}

			if(modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Passing an Integer object selects Vector.remove(Object), which removes by value,
				// not by position.
				modifiedRows.remove(new Integer(rowId));
			}

			for(int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if(row > rowId)
					modifiedRows.setElementAt(new Integer(row-1), i);
			}

			rows.removeElementAt(rowId);

			keys.removeElementAt(rowId);

			checkTotalMiscCost();

			fireTableRowsDeleted(rowId, rowId);

		}

		/**
		 * Writes every row in modifiedRows, updating rows that already exist in the database and
		 * inserting the others. A validation or SQL error throws partway through the loop: rows
		 * already written stay written, and modifiedRows is left unchanged. Null strings
		 * concatenate as the word null and so reach the database as SQL NULL. The boolean argument
		 * is not read.
		 */
		public void save(boolean updateStock) throws Exception {

			LightDateField actionDate = new LightDateField();
			actionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightAmountField miscCost = new LightAmountField();
			miscCost.setAmountFormat(Params.amountFormat);

			String saveStatement = "";

			for(int row = 0; row < modifiedRows.size(); row++) {

				int rowId = modifiedRows.elementAt(row).intValue();

				// Date and user are required for each modified row, checked in modifiedRows order.
				// The first row that lacks either one stops the save.
				if((Date)getValueAt(rowId, 0) == null)
					throw new Exception("Please enter a date");
				if((String)getValueAt(rowId, 1) == null || ((String)getValueAt(rowId, 1)).equals(""))
					throw new Exception("Please select a user");


				// Set items (as LightXXX components) to parse and format...
				try {
					actionDate.setDate((Date)getValueAt(rowId, 0));
				} catch(Exception e) {}

				String userName = (String)getValueAt(rowId, 1);
				String notes = (String)getValueAt(rowId, 2);
				String actionRequired = (String)getValueAt(rowId, 3);
				String actionRequiredByUserName = (String)getValueAt(rowId, 4);

				boolean action = (Boolean)getValueAt(rowId, 5);

				// A cost that cannot be parsed is saved as 0.
				try {
					miscCost.setAmount((String)getValueAt(rowId, 6));
				} catch(Exception e) { miscCost.setAmount(0); }

				String userID = getUserID(userName);
				String actionRequiredByUserID = getUserID(actionRequiredByUserName);

				// Text values are quoted and passed through StringManager.SQLStringFormat before
				// they are put into the statement. The user IDs are the mapped IDs, not the
				// displayed names.
				if(userID != null) userID = "'" + StringManager.SQLStringFormat(userID) + "'";
				if(notes != null) notes = "'" + StringManager.SQLStringFormat(notes) + "'";
				if(actionRequired != null) actionRequired = "'" + StringManager.SQLStringFormat(actionRequired) + "'";
				if(actionRequiredByUserID != null) actionRequiredByUserID = "'" + StringManager.SQLStringFormat(actionRequiredByUserID) + "'";
				
				String actioned = "'F'";
				if(action)
					actioned = "'T'";

				int itemID = 0;

				try {

					if(checkDBRow(rowId)) {

						itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

						saveStatement =	" update tblComplaintAction set " +
										"    ActionDate = " + actionDate.getDBDate() + "," +
										"    UserID = " + userID + "," +
										"    Notes = " + notes + "," +
										"    ActionRequired = " + actionRequired + "," +
										"    RequiredByUserID = " + actionRequiredByUserID + "," +
										"    Actioned = " + actioned + "," +
										"    MiscCost = " + miscCost.getAmount() +
										" where	 ComplaintID = " + complaintID +
										" and	 ItemID = " + itemID;

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					} else {

						// A new row gets the next ItemID for this complaint. The ID is stored in
						// the row's key at once, so a later save of the same row runs an update
						// instead of a second insert.
						itemID = getItemID();
						setKeyValueAt(new Integer(itemID), rowId, 0);

						saveStatement =	" insert into tblComplaintAction " +
										"   (ComplaintID, " +
										"    ItemID, " +
										"    ActionDate, " +
										"    UserID, " +
										"    Notes, " +
										"    ActionRequired, " +
										"    RequiredByUserID, " +
										"    Actioned, " +
										"    MiscCost) values (" +
										// ComplaintID
										complaintID + "," +
										// ItemID
										itemID + "," +
										// ActionDate
										actionDate.getDBDate() + "," +
										// UserID
										userID + "," +
										// Notes
										notes + "," +
										// ActionRequired
										actionRequired + "," +
										// RequiredByUserID
										actionRequiredByUserID + "," +
										// Actioned
										actioned + "," +
										// MiscCost
										miscCost.getAmount() + ")";

						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch(SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
						}

					}

				} catch(Exception e) {

					throw e;

				}

			}

			// Clears the pending list only after every modified row has been written.
			modifiedRows = new Vector<Integer>();

		}

		/**
		 * True only when the row has a key and a record with that ComplaintID and ItemID exists. A
		 * null key returns false without querying.
		 */
		private boolean checkDBRow(int rowId) throws Exception {

			boolean DBrecord = false;

			if(getKeyValueAt(rowId,  0) != null) {

				int itemID = ((Integer)getKeyValueAt(rowId, 0)).intValue();

				try {

					String query = 	" select 0 from " +
									" tblComplaintAction " +
									" where	 ComplaintID = " + complaintID +
									" and	 ItemID = " + itemID;

					resultSet = Params.db_statement.executeQuery(query);
					
					if(resultSet.next())
						DBrecord = true;

					resultSet.close();

				} catch(SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}

			}

			return(DBrecord);

		}

		/**
		 * Returns the largest ItemID for the complaint plus one. When the complaint has no
		 * actions, max() is SQL NULL, getInt reads 0, and the result is 1.
		 */
		private int getItemID() throws Exception {

			int itemID = 0;

			String query = " select max(ItemID) from tblComplaintAction where ComplaintID = " + complaintID;

			try {
				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
					itemID = resultSet.getInt(1);
				resultSet.close();
			} catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			itemID += 1;

			return(itemID);

		}

		public int getFirstRecordSetRow() {return(firstRecordSetRow);}
		public int getLastRecordSetRow() {return(lastRecordSetRow);}
		public int getNumCurrentSetRows() {return(numCurrentSetRows);}
		/**
		 * Despite its name, returns the total row count from the count query, not the page size.
		 */
		public int getNumRecordSetRows() {return(numRecords);}

		public boolean getEndOfRecords() {return(endOfRecords);}

		public int getColumnCount() { 
			
			return columnNames.length;
			
		}

		public int getRowCount() { 
			
			return rows.size(); 
			
		}

		public String getColumnName(int column) {
			
			if(columnNames[column] != null) 
				return columnNames[column]; 
			else 
				return "";
		
		}

		/**
		 * Date for column 0 and Boolean for column 5 let the table pick matching default
		 * behaviour. The others are text, including cost, which is stored formatted.
		 */
		public Class getColumnClass(int column) {
			
			if(column == 0)
				return Date.class;
			else if(column == 1)
				return String.class;
			else if(column == 2)
				return String.class;
			else if(column == 3)
				return String.class;
			else if(column == 4)
				return String.class;
			else if(column == 5)
				return Boolean.class;
			else if(column == 6)
				return String.class;
			else
				return Object.class;
			
		}

		public boolean isCellEditable(int row, int column) {
			
			return true;
						
		}

		public Object getValueAt(int aRow, int aColumn) { 
			
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn); 
			
		}

		public Object getKeyValueAt(int aRow, int aColumn) { 
			
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn); 
			
		}

		/**
		 * Every edit marks its row as modified, even a cost edit that is then rejected. A cost
		 * value is reformatted through the amount format. If parsing fails, the error is shown and
		 * the cell keeps its old value. After a stored cost change, the total is recomputed and
		 * sent to the parent.
		 */
		public void setValueAt(Object value, int row, int column) {
			
			if(modifiedRows.indexOf(new Integer(row)) < 0)
				modifiedRows.addElement(new Integer(row));

			if(column == 6) {
				LightAmountField amnt = new LightAmountField();
				amnt.setAmountFormat(Params.amountFormat);
				try {
					amnt.setAmount((String)value);
					value = amnt.getText();
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);

			if(column == 6) {
				try {
					checkTotalMiscCost();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

		}

		/**
		 * Sets the stored key without marking the row modified or notifying listeners. save() uses
		 * it to record a newly assigned ItemID.
		 */
		public void setKeyValueAt(Object value, int row, int column) {

			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);

		}

		public boolean modified() {
			
			if(modifiedRows.isEmpty())
				return(false);
			else
				return(true);
			
		}
		
		/**
		 * Adds up column 6 over all loaded rows, counting any blank or unparsable cost as 0. For
		 * example, 12.50, a blank and 3 give 15.5. The sum is passed to the parent through
		 * setTotalMiscCost.
		 */
		private void checkTotalMiscCost() throws Exception {

			float totalMiscCost = 0;
			LightAmountField miscCost = new LightAmountField();
			miscCost.setAmountFormat(Params.amountFormat);

			for(int row = 0; row < getRowCount(); row++) {
				try {
					miscCost.setAmount((String)getValueAt(row, 6));
				} catch(Exception e) { miscCost.setAmount(0); }
				totalMiscCost += miscCost.getAmount();
			}
			
			setTotalMiscCost(totalMiscCost);

		}

	}	

	/**
	 * Renders column 0 dates in the default locale's date format. Text is top-aligned to match the
	 * multi-line cells in the triple-height rows.
	 */
	class DateRenderer extends DefaultTableCellRenderer {

		DateFormat formatter;

		public DateRenderer() {
			
			super();
			
			this.setVerticalAlignment(SwingConstants.TOP);
			
		}
		
		public void setValue(Object value) {
			
			// The formatter is created on first use and reused for every later cell. A null value
			// shows as empty text.
			if (formatter == null) {
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ?
					"" : formatter.format(value));
			
		}

	}

	/**
	 * Combo editor that delegates to a TextFieldList's auto-complete text field, so typing in a
	 * user combo completes against the user names. The item is simply the field's text, so a name
	 * not in the list still comes through as typed.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {

		private TextFieldList list;
		private JComboBox cb;

		AutoCompleteComboBoxEditor(TextFieldList lst, JComboBox chkbox) {
		
			list = lst;
			cb = chkbox;

			// The registered listener has an empty body, so item changes in the list trigger no
			// action here.
			list.addItemListener(
				new ItemListener() {

					public void itemStateChanged(ItemEvent e) {}

				});

		}

		public Component getEditorComponent() {
		
			return(list.getAutoCompleteField());

		}

		public void addActionListener(ActionListener l) {
			
			list.getAutoCompleteField().addActionListener(l);
			
		}

		/**
		 * Lets setColumnCells attach its Tab-navigation listener to the text field that actually
		 * receives the keystrokes.
		 */
		public void addKeyListener(KeyListener l) {
			
			list.getAutoCompleteField().addKeyListener(l);
			
		}

		/**
		 * Removing action listeners and selectAll do nothing, so a listener added through
		 * addActionListener stays on the field.
		 */
		public void removeActionListener(ActionListener l) {}

		public void selectAll() {}

		/**
		 * The item must be a String or null, because it is cast before being set as the field's
		 * text.
		 */
		public void setItem(Object item) {
			
			list.getAutoCompleteField().setText((String)item);
			
		}
		
		public Object getItem() {
			
			return(list.getAutoCompleteField().getText());
			
		}
		
		public Font getFont() {
			
			return(list.getAutoCompleteField().getFont());
			
		}

		public void setFont(Font f) {
			
			list.getAutoCompleteField().setFont(f);
			
		}

	}	
	
}
