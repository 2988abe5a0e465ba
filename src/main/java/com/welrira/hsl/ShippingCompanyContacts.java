/*
 * Shows and edits the contacts linked to one shipping company in an editable, paged table inside a
 * panel, and writes changes back through the shared database statements in Params. The outer panel
 * owns the table, the sort state and the navigation buttons. The inner ContactsModel holds one
 * page of rows, a parallel vector of contact IDs and the indices of edited rows, and it builds its
 * SQL from the outer sortColumn, sortDirection and shippingCompanyID. init loads the position list
 * and find loads a company's first page; save and delete then write to the database. When the user
 * pages or re-sorts with unsaved edits, the owner's own actionSave is called by reflection. Every
 * full reload rebuilds the table columns, so column widths, renderers and editors are set again
 * after each one.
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

class ShippingCompanyContacts extends JPanel {
	/**
	 * The owner whose public no-argument actionSave method is called by reflection before paging
	 * or re-sorting drops unsaved edits; it is typed as Object so any owner class with that method
	 * works.
	 */
	private Object parent;
	/**
	 * Parent window for every confirm and error dialog this panel shows.
	 */
	private JFrame parentFrame;
	/**
	 * Company whose contacts are listed; it is spliced into every query and insert the model
	 * builds, and it is 0 after clear.
	 */
	private long shippingCompanyID;

	private ContactsModel contactsModel = new ContactsModel();
	private JTable contactsTable = new JTable(contactsModel);
	private JScrollPane contactsTableScrollPane = new JScrollPane(contactsTable);
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	/**
	 * Model column index the rows are ordered by; each value from 0 to 7 picks one ORDER BY clause
	 * in executeQuery.
	 */
	private int sortColumn = 0;
	/**
	 * Either "asc" or "desc", appended verbatim after the ORDER BY column.
	 */
	private String sortDirection = "asc";
	/**
	 * Lowest selected row index, kept up to date by the selection listener; it is -1 when nothing
	 * is selected, which the getSelectedContact methods check before reading the model.
	 */
	private int selectedRow = 0;

	/**
	 * Parallel to contactPositionNames: the same index holds a position's ID and its name, and
	 * once getContactPositions has run, index 0 holds ID 0 paired with an empty name.
	 */
	private Vector<Integer> contactPositionIDs = new Vector<>();
	private Vector<String> contactPositionNames = new Vector<>();

	/**
	 * Shared by every cell editor's key listener; it holds the key event being handled and is
	 * reset to null once a Tab has moved editing to another cell.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Builds the table and the navigation row; the table starts empty and nothing is loaded until
	 * find is called.
	 */
	ShippingCompanyContacts(Object parent, JFrame parentFrame) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();

		// Layout the panel.
		setLayout(new BorderLayout(0, 5));
		add(contactsTableScrollPane, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Sets the table's preferred size, columns and listeners once, at construction. The header
	 * listener turns a single click into a sort change: clicking the current sort column flips asc
	 * to desc or back, clicking another column sorts it ascending, and either way find reloads
	 * from the first page.
	 */
	private void resultsTable() {
		// The 870 pixel width equals the sum of the preferred column widths in setColumnSizes: 40
		// + 5 × 100 + 180 + 150.
		contactsTable.setPreferredScrollableViewportSize(new Dimension(870, 100));
		setColumnSizes();
		setColumnCells();
		contactsTable.setShowHorizontalLines(false);
		JTableHeader th = contactsTable.getTableHeader();

		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactsTable.getColumnModel();
				// getColumnIndexAtX gives -1 for a click beyond the last column, and
				// convertColumnIndexToModel passes a negative index through unchanged, so the test
				// below ignores such clicks.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// The model index is needed because executeQuery matches sortColumn against model
				// columns, even if the user has dragged the headers into another order.
				int column = contactsTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					try {
						// No still goes on to re-sort; find reloads the page, which drops the
						// unsaved edits. Cancel keeps them and does not re-sort.
						if (modified()) {
							int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							// On Yes the owner's save runs first; if it throws, the catch below
							// reports the error and the sort state is left unchanged.
							if (option == JOptionPane.YES_OPTION) {
								actionSave();
							} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
								return;
							}
						}
						// Example: with Surname (2) sorted ascending, a click on Surname sets
						// desc; a later click on Telephone (3) sets column 3 and asc.
						if (column == sortColumn) {
							if (sortDirection.equals("asc")) {
								sortDirection = "desc";
							} else {
								sortDirection = "asc";
							}
						} else {
							sortDirection = "asc";
						}
						sortColumn = column;
						// find runs executeQuery, which resets paging to record 1 under the new
						// order.
						find();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		contactsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getMinSelectionIndex returns -1 when the selection is empty; with several rows
				// selected it keeps the lowest one.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});
	}

	/**
	 * Builds the row under the table: a record-range label on the left and back and forward
	 * buttons on the right. Both buttons start disabled; find later makes them visible and enables
	 * them as the loaded page allows.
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

		// Both button handlers follow the same steps: offer to save pending edits (Cancel or
		// closing the dialog abandons the move), load the neighbouring page, reapply the columns,
		// select the first row and set each button from the new paging state.
		navigateBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							actionSave();
						} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet replaces all rows and fires a null change event, which
					// makes JTable rebuild its columns and clear the selection, so sizes, editors
					// and a first-row selection are applied again right after.
					contactsModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					contactsTable.addRowSelectionInterval(0, 0);
					// Back is usable only when the page does not start at record 1; forward only
					// while endOfRecords is false.
					if (contactsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (contactsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							actionSave();
						} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet returns at once when endOfRecords is already true, leaving the
					// current page in place.
					contactsModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());
					setColumnSizes();
					setColumnCells();
					contactsTable.addRowSelectionInterval(0, 0);
					if (contactsModel.getFirstRecordSetRow() == 1) {
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (contactsModel.getEndOfRecords()) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch (Exception e) {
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
		// A GridLayout of two columns gives the label and the button group equal halves of the
		// width.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	/**
	 * Applies fixed preferred widths to the eight columns; it must run after every change that
	 * rebuilds the columns, and it assumes exactly eight exist.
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
	 * Installs a renderer and an editor on each of the eight columns. Columns 0 and 7 use editable
	 * combo boxes whose text field auto-completes from Params.salutations and
	 * contactPositionNames; the other six use text field editors that start on one click. Tab in
	 * any editor moves to the next column to the right and Shift+Tab to the left, wrapping from 7
	 * to 0 and from 0 to 7, with each move going through editCell on the selected row.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = contactsTable.getTableHeader().getDefaultRenderer();
		// The header's default renderer is shared by all columns, so its tooltip and centring
		// apply to every header; the instanceof check leaves any other renderer type as it is.
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contacts");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Salutation");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		contactsTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		// The list and the combo box are both built from Params.salutations, so the suggestions
		// and the drop-down show the same values.
		TextFieldList<String> salutationList = new TextFieldList<String>(Params.salutations);
		JComboBox<String> salutationComboBox = new JComboBox<String>(Params.salutations);
		AutoCompleteComboBoxEditor salutationAutoCompleteEditor = new AutoCompleteComboBoxEditor(salutationList, salutationComboBox);
		salutationComboBox.setEditor(salutationAutoCompleteEditor);
		salutationComboBox.setEditable(true);
		ComboBoxCellEditor salutationCellEditor = new ComboBoxCellEditor(salutationComboBox);
		salutationAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				// VK_TAB equals the tab character, so comparing it with getKeyChar matches Tab
				// with or without Shift; consuming the event stops the default focus traversal.
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 7);
					} else {
						editCell(contactsTable.getSelectedRow(), 1);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(0).setCellEditor(salutationCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Forename(s)");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		contactsTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		TextField forenames = new TextField();
		CellEditor editor = new CellEditor(forenames);
		// One click starts editing, instead of the two a text cell editor would otherwise need.
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 0);
					} else {
						editCell(contactsTable.getSelectedRow(), 2);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(1).setCellEditor(editor);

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
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 1);
					} else {
						editCell(contactsTable.getSelectedRow(), 3);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(2).setCellEditor(editor);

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
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 2);
					} else {
						editCell(contactsTable.getSelectedRow(), 4);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(3).setCellEditor(editor);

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
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 3);
					} else {
						editCell(contactsTable.getSelectedRow(), 5);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(4).setCellEditor(editor);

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
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 4);
					} else {
						editCell(contactsTable.getSelectedRow(), 6);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(5).setCellEditor(editor);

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
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 5);
					} else {
						editCell(contactsTable.getSelectedRow(), 7);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(6).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact position");
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		contactsTable.getColumnModel().getColumn(7).setCellRenderer(renderer);
		// Built from contactPositionNames as they stand at this call; because this method reruns
		// after each reload, positions loaded by init appear in the editor from the next column
		// setup on.
		TextFieldList<String> contactPositionList = new TextFieldList<String>(contactPositionNames);
		JComboBox<String> contactPositionComboBox = new JComboBox<String>(contactPositionNames);
		AutoCompleteComboBoxEditor contactPositionAutoCompleteEditor = new AutoCompleteComboBoxEditor(contactPositionList, contactPositionComboBox);
		contactPositionComboBox.setEditor(contactPositionAutoCompleteEditor);
		contactPositionComboBox.setEditable(true);
		ComboBoxCellEditor contactPositionCellEditor = new ComboBoxCellEditor(contactPositionComboBox);
		contactPositionAutoCompleteEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke != null && ke.getKeyChar() == KeyEvent.VK_TAB) {
					ke.consume();
					if (lastKeyEvent.isShiftDown()) {
						editCell(contactsTable.getSelectedRow(), 6);
					} else {
						// Tab from the last column wraps to the salutation column of the same row
						// instead of moving to the next row.
						editCell(contactsTable.getSelectedRow(), 0);
					}
					lastKeyEvent = null;
				}
			}
		});
		contactsTable.getColumnModel().getColumn(7).setCellEditor(contactPositionCellEditor);
	}

	/**
	 * Moves the viewport so the row's top-left corner sits at the top of the visible area, then
	 * repaints the whole application frame held in Params.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = contactsTableScrollPane.getViewport();
		// includeSpacing true takes the cell rectangle with its intercell spacing, so the row's
		// top edge lines up with the viewport's.
		Rectangle rect = contactsTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}

	/**
	 * Selects the row and starts editing the given cell on a later event-queue turn, so the move
	 * happens after the key or action that triggered it has been processed. After editCellAt, the
	 * editor component is asked for focus so typing goes straight into it; the cast requires the
	 * column's editor to extend DefaultCellEditor.
	 */
	private void editCell(final int row, final int column) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Clearing first leaves exactly one selected row even if several were selected
				// before.
				contactsTable.clearSelection();
				contactsTable.addRowSelectionInterval(row, row);
				contactsTable.editCellAt(row, column);
				contactsTable.requestFocus();
				((DefaultCellEditor) contactsTable.getCellEditor(row, column)).getComponent().requestFocus();
			}
		});
	}

	/**
	 * Looks up a position name by ID in the parallel vectors; an ID that was not loaded yields
	 * null.
	 */
	private String getContactPositionName(int contactPositionID) {
		String contactPositionName = null;
		// indexOf compares with equals, so the boxed Integer matches by value.
		int i = contactPositionIDs.indexOf(new Integer(contactPositionID));
		if (i >= 0) {
			contactPositionName = contactPositionNames.elementAt(i);
		}
		return contactPositionName;
	}

	/**
	 * Reverse lookup by name; with duplicate names indexOf returns the first, the earliest the
	 * ordered query returned. Example: the empty name finds index 0 and returns ID 0.
	 */
	private int getContactPositionID(String contactPositionName) {
		// Unknown position names map to the empty position.
		Integer contactPositionID = 0;
		int i = contactPositionNames.indexOf(contactPositionName);
		if (i >= 0) {
			contactPositionID = contactPositionIDs.elementAt(i);
		}
		return contactPositionID;
	}

	/**
	 * Reloads the position list from tblContactPosition, ordered by name, putting the blank entry
	 * with ID 0 first so an empty or cleared position saves as ID 0. SQL errors are rethrown as a
	 * plain Exception carrying the message, SQL state and vendor code.
	 */
	private void getContactPositions() throws Exception {
		contactPositionIDs.removeAllElements();
		contactPositionNames.removeAllElements();
		contactPositionIDs.addElement(new Integer(0));
		contactPositionNames.addElement("");
		String query = " select ID,\t Name from\t tblContactPosition order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int contactPositionID = resultSet.getInt(1);
				String contactPositionName = resultSet.getString(2);
				// Trimming matters because getContactPositionID compares names exactly, and the
				// position names loaded with each contact are trimmed the same way.
				if (contactPositionName != null)
					contactPositionName = contactPositionName.trim();
				contactPositionIDs.addElement(new Integer(contactPositionID));
				contactPositionNames.addElement(contactPositionName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Calls the owner's public no-argument actionSave by reflection; the null parameter types and
	 * arguments mean an empty list. A failure inside that method arrives wrapped in
	 * InvocationTargetException and is unwrapped, so the caller's dialog shows the owner's own
	 * message.
	 */
	private void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Loads the contact positions and reports a failure in a dialog instead of throwing.
	 */
	public void init() {
		try {
			getContactPositions();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Empties the table without touching the database, forgets the company and hides the
	 * navigation row; pending edits are dropped with the rows.
	 */
	public void clear() {
		shippingCompanyID = 0;
		contactsModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	/**
	 * Sets the company, then reloads its first page under the current sort.
	 */
	public void find(long shippingCompanyID) {
		this.shippingCompanyID = shippingCompanyID;
		find();
	}

	/**
	 * Runs the query and reapplies the columns. With no rows it hides the navigation row;
	 * otherwise it selects row 0, shows the row and sets the buttons for a first page. A query
	 * error is shown in a dialog, and the method goes on with whatever rows the model holds at
	 * that point.
	 */
	private void find() {
		try {
			contactsModel.executeQuery();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Reset the column sizes and cell renderers.
		setColumnSizes();
		setColumnCells();
		if (contactsModel.getRowCount() < 1) {
			contactsModel.clear();
			contactsModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		} else {
			contactsTable.addRowSelectionInterval(0, 0);
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// Back is disabled because a fresh query always starts at record 1.
			navigateBack.setEnabled(false);
			if (!contactsModel.getEndOfRecords()) {
				navigateForward.setEnabled(true);
			}
		}
	}

	/**
	 * Inserts a blank row just below the selected row, or at the top when nothing is selected, and
	 * opens its salutation cell for editing. Example: with row 4 selected the new row becomes row
	 * 5, and the rows below it shift down one.
	 */
	public void add() {
		// Stopping the current edit first puts its text into the model before row indices shift.
		if (contactsTable.isEditing()) {
			((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowId = contactsTable.getSelectedRow();
			rowId++;
		}
		// addRow fires a full table change, which rebuilds the columns and clears the selection,
		// hence the calls that follow.
		contactsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		contactsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
		// Start editing cell.
		editCell(rowId, 0);
	}

	/**
	 * The company is set first because new rows are inserted with shippingCompanyID as both their
	 * parent and their link.
	 */
	public void save(long shippingCompanyID) throws Exception {
		this.shippingCompanyID = shippingCompanyID;
		save();
	}

	/**
	 * Saves every row marked as modified; an unfinished cell edit is stopped first so its text is
	 * included. Columns are reapplied only when the save succeeds, since an exception leaves
	 * before them.
	 */
	private void save() throws Exception {
		if (contactsTable.isEditing()) {
			((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
		}
		try {
			contactsModel.save();
		} catch (Exception e) {
			throw e;
		}
		// Reset the column sizes and cell renderers.
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Asks for confirmation, then removes each selected row from the model; for rows already
	 * stored it also deletes the contact and its link row, and it commits once at the end. A
	 * failed commit is rolled back and shown rather than thrown; with no selection an exception is
	 * thrown after the confirmation.
	 */
	public void delete() throws Exception {
		if (contactsTable.isEditing()) {
			((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
		}
		int option = JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)", "Delete", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}
		int rowId = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowId = contactsTable.getSelectedRow();
			int[] selectRows = contactsTable.getSelectedRows();
			// Delete from the last selected row to the first so the earlier
			// row indices stay valid.
			for (int i = contactsTable.getSelectedRowCount() - 1; i >= 0; i--) {
				// Example: with rows 2 and 5 selected, row 5 goes first and then row 2, so row 2
				// still has index 2 when its turn comes.
				rowId = selectRows[i];
				try {
					contactsModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				// Each pass reselects the row just above the removed one, or row 0, so a selection
				// remains while rows disappear; the loop reads the array captured before it, so
				// these changes do not alter which rows are removed.
				if (contactsModel.getRowCount() > 0) {
					contactsTable.clearSelection();
					if (rowId == 0) {
						contactsTable.addRowSelectionInterval(0, 0);
					} else {
						contactsTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
			try {
				// The commit is issued once after the loop, not per row; on failure a rollback is
				// tried and any error from it is ignored.
				Params.db.commit();
			} catch (Exception ce) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {
				}
				JOptionPane.showMessageDialog(parentFrame, "Could not commit the transaction\n" + ce.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			throw new Exception("No Row Selected");
		}
	}

	public int getNumberOfContacts() {
		return contactsModel.getRowCount();
	}

	public int getNumberOfSelectedContacts() {
		return contactsTable.getSelectedRowCount();
	}

	/**
	 * Returns 0 when nothing is selected; otherwise it returns the stored ID of the lowest
	 * selected row, read from the key vector rather than from the visible cells.
	 */
	public long getSelectedContactID() {
		long contactID = 0;
		if (selectedRow >= 0) {
			contactID = (long) contactsModel.getKeyValueAt(selectedRow, 0);
		}
		return contactID;
	}

	/**
	 * These getters read the visible cells of the lowest selected row and return null when there
	 * is no selection; the values are the trimmed strings from the load or whatever was typed
	 * since.
	 */
	public String getSelectedContactSalutation() {
		String salutation = null;
		if (selectedRow >= 0) {
			salutation = (String) contactsModel.getValueAt(selectedRow, 0);
		}
		return salutation;
	}

	public String getSelectedContactForenames() {
		String forenames = null;
		if (selectedRow >= 0) {
			forenames = (String) contactsModel.getValueAt(selectedRow, 1);
		}
		return forenames;
	}

	public String getSelectedContactSurname() {
		String surname = null;
		if (selectedRow >= 0) {
			surname = (String) contactsModel.getValueAt(selectedRow, 2);
		}
		return surname;
	}

	public String getSelectedContactEmailAddress() {
		String emailAddress = null;
		if (selectedRow >= 0) {
			emailAddress = (String) contactsModel.getValueAt(selectedRow, 6);
		}
		return emailAddress;
	}

	/**
	 * Each selected row's name goes through Params.formatName, in selection order.
	 */
	public Vector<String> getSelectedContactNames() {
		return contactsModel.getSelectedContactNames();
	}

	public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
		return contactsModel.getSelectedContactDetails(mode, address);
	}

	public Vector<Vector<Object>> getSelectedContactDetails() {
		return contactsModel.getSelectedContactDetails();
	}

	/**
	 * True while any row has been added or edited and not yet saved, deleted or dropped by a
	 * reload.
	 */
	public boolean modified() {
		return contactsModel.modified();
	}

	/**
	 * Inserts a row below the selection like add, fills all eight cells and selects it without
	 * opening an editor; each setValueAt marks the row modified, so the next save inserts it.
	 */
	public void addContact(String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress,
			String contactPosition) {
		if (contactsTable.isEditing()) {
			((DefaultCellEditor) contactsTable.getCellEditor()).stopCellEditing();
		}
		int rowId = 0;
		if (contactsTable.getSelectedRowCount() > 0) {
			rowId = contactsTable.getSelectedRow();
			rowId++;
		}
		contactsModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		// contactPosition must match a loaded position name to be saved with that position; any
		// other value saves as ID 0.
		contactsModel.setValueAt(salutation, rowId, 0);
		contactsModel.setValueAt(forenames, rowId, 1);
		contactsModel.setValueAt(surname, rowId, 2);
		contactsModel.setValueAt(telephone, rowId, 3);
		contactsModel.setValueAt(fax, rowId, 4);
		contactsModel.setValueAt(mobile, rowId, 5);
		contactsModel.setValueAt(emailAddress, rowId, 6);
		contactsModel.setValueAt(contactPosition, rowId, 7);
		contactsTable.addRowSelectionInterval(rowId, rowId);
		scrollRowToVisible(rowId);
	}

	/**
	 * Adapts the auto-complete text field of a TextFieldList to the combo box editor interface, so
	 * the combo box edits through that field. setItem and getItem move text between the field and
	 * the combo box, and key and action listeners are attached straight to the field.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor {
		private TextFieldList list;
		private JComboBox cb;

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
			// The cast requires items to be strings, which holds for both combo boxes built in
			// setColumnCells.
			list.getAutoCompleteField().setText((String) item);
		}

		public Object getItem() {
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
	 * Table model for one page of contacts. rows holds eight display values per contact, and keys
	 * holds, at the same index, a one-element vector with the contact ID, or null for a row not
	 * yet stored; modifiedRows lists the page row indices to write on save. Paging re-runs the
	 * full ordered query and calls next() up to the page start instead of using offsets in the
	 * SQL, tracking the 1-based record numbers of the page's first and last rows.
	 */
	class ContactsModel extends AbstractTableModel {
		/**
		 * Both queries are rebuilt by executeQuery from the outer sort and company fields; the
		 * paging methods reuse query as it stands.
		 */
		String query;
		String countQuery;

		/**
		 * Shared by the count, page and checkDBRow queries, each of which closes it when it
		 * finishes.
		 */
		ResultSet resultSet;

		String[] columnNames = { "Sal", "Forename(s)", "Surname", "Telephone", "Fax", "Mobile", "Email", "Position" };
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		// Keeps track of modified rows for when updating the database
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Set once a page load reaches the end of the query; nextRecordSet does nothing while it
		 * is true, and previousRecordSet clears it.
		 */
		boolean endOfRecords = false;
		/**
		 * 1-based record number of the page's first row; after nextRecordSet it is one past the
		 * previous page's lastRecordSetRow, for example 201 for the second page of 200.
		 */
		int firstRecordSetRow = 1;
		/**
		 * Record number of the page's last row; loadRecordSet adds one per row read, so it counts
		 * from record 1 up to the end of this page.
		 */
		int lastRecordSetRow = 0;
		/**
		 * Total from the count query, shown as the "of" figure in the label and lowered by one for
		 * each stored row deleted.
		 */
		int numRecords = 0;
		/**
		 * Rows read into this page; previousRecordSet needs it to step back over a short last
		 * page.
		 */
		int numCurrentSetRows = 0;
		// Number of rows to return in each record set
		int numRecordSetRows = 200;

		public ContactsModel() {
		}

		/**
		 * Builds the page query and the count query for the current company and sort, counts the
		 * matches, resets paging and loads the first page. Only sort columns 0 to 7 add an ORDER
		 * BY; any other value leaves the row order to the database. A count failure is shown in a
		 * dialog, and loading still goes on.
		 */
		public void executeQuery() throws Exception {
			query = " select tblContact.ID,\t tblContact.Salutation,\t tblContact.Forenames,\t tblContact.Surname,\t tblContact.Telephone,\t "
					+ "tblContact.Fax,\t tblContact.Mobile,\t tblContact.EmailAddress,\t tblContactPosition.Name from   "
					+ "(tblShippingCompanyContact left join tblContact on     tblContact.ID = tblShippingCompanyContact.ContactID) "
					+ "left join tblContactPosition on\t tblContactPosition.ID = tblShippingCompanyContact.ContactPositionID where\t "
					+ "tblShippingCompanyContact.ShippingCompanyID = " + shippingCompanyID;
			countQuery = " select count(*) from   "
					+ "(tblShippingCompanyContact left join tblContact on     tblContact.ID = tblShippingCompanyContact.ContactID) "
					+ "left join tblContactPosition on     tblContactPosition.ID = tblShippingCompanyContact.ContactPositionID where  "
					+ "tblShippingCompanyContact.ShippingCompanyID = " + shippingCompanyID;
			if (sortColumn == 0) {
				query += " order by tblContact.Salutation " + sortDirection;
			}
			if (sortColumn == 1) {
				query += " order by tblContact.Forenames " + sortDirection;
			}
			if (sortColumn == 2) {
				query += " order by tblContact.Surname " + sortDirection;
			}
			if (sortColumn == 3) {
				query += " order by tblContact.Telephone " + sortDirection;
			}
			if (sortColumn == 4) {
				query += " order by tblContact.Fax " + sortDirection;
			}
			if (sortColumn == 5) {
				query += " order by tblContact.Mobile " + sortDirection;
			}
			if (sortColumn == 6) {
				query += " order by tblContact.EmailAddress " + sortDirection;
			}
			if (sortColumn == 7) {
				query += " order by tblContactPosition.Name " + sortDirection;
			}
			try {
				getNumRecords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			// lastRecordSetRow 0 makes nextRecordSet skip nothing, so the first page starts at
			// record 1.
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			try {
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * Runs the count query and stores the total; if the query returns no row, numRecords keeps
		 * its old value.
		 */
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Loads the page after the current one. It re-runs the query and calls next() once per
		 * record up to lastRecordSetRow to pass the pages already seen; for the first page
		 * lastRecordSetRow is 0 and nothing is skipped. Example with 450 records: the first call
		 * reads records 1 to 200, the next skips 200 and reads 201 to 400 with firstRecordSetRow
		 * at 201, and the third reads 401 to 450 and sets endOfRecords.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			// Discard any pending row modifications.
			modifiedRows = new Vector<Integer>();
			// Set the result set to position current record.
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}
			if (lastRecordSetRow > 0) {
				firstRecordSetRow = 1;
				// The counter ends at lastRecordSetRow + 1, which is exactly the record number of
				// the new page's first row.
				while (firstRecordSetRow <= lastRecordSetRow) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Loads the page before the current one by re-running the query and skipping to the start
		 * of that page. The step back is the current page's row count plus one full page, which
		 * also covers a short last page: with 450 records and the page 401 to 450 shown, 450 − (50
		 * + 200) gives 200, so 200 records are skipped and 201 to 400 are read.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow == 1) {
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			// Discard any pending row modifications.
			modifiedRows = new Vector<Integer>();
			// Set the result set to position current record.
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			}
			if (firstRecordSetRow > 1) {
				endOfRecords = false;
				firstRecordSetRow = 1;
				// From the second page, 400 − (200 + 200) is 0, so the loop never runs and records
				// 1 to 200 are reloaded with firstRecordSetRow left at 1.
				while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
					resultSet.next();
					firstRecordSetRow++;
				}
				// Set before loadRecordSet, which adds back the rows it reads, so it ends at the
				// new page's last record.
				lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}
			resultSet.close();
		}

		/**
		 * Fills rows and keys from the cursor's current position, trimming each non-null string,
		 * then fires a full table change and updates the navigation label. The first result
		 * column, the ID, goes to keys; the eight columns after it map to model columns 0 to 7.
		 */
		private void loadRecordSet() throws Exception {
			numCurrentSetRows = 0;
			// Reads at most numRecordSetRows rows from the current cursor. A short read sets
			// endOfRecords, and so does a full page with no row after it.
			for (int row = 0; row < numRecordSetRows; row++) {
				if (resultSet.next()) {
					long contactID = resultSet.getLong(1);
					String salutation = resultSet.getString(2);
					String forenames = resultSet.getString(3);
					String surname = resultSet.getString(4);
					String telephone = resultSet.getString(5);
					String fax = resultSet.getString(6);
					String mobile = resultSet.getString(7);
					String emailAddress = resultSet.getString(8);
					String contactPosition = resultSet.getString(9);
					if (salutation != null)
						salutation = salutation.trim();
					if (forenames != null)
						forenames = forenames.trim();
					if (surname != null)
						surname = surname.trim();
					if (telephone != null)
						telephone = telephone.trim();
					if (fax != null)
						fax = fax.trim();
					if (mobile != null)
						mobile = mobile.trim();
					if (emailAddress != null)
						emailAddress = emailAddress.trim();
					if (contactPosition != null)
						contactPosition = contactPosition.trim();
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
					Vector<Object> newKey = new Vector<Object>();
					newKey.addElement(new Long(contactID));
					keys.addElement(newKey);
					numCurrentSetRows++;
					lastRecordSetRow++;
				} else {
					// End of recordset has been reached.
					endOfRecords = true;
					break;
				}
			}
			// This extra next() only tests whether a row follows; that row is not read, and the
			// caller closes the cursor right after.
			if (!endOfRecords && !resultSet.next()) {
				endOfRecords = true;
			}
			try {
				// A null event makes JTable treat this as a structure change: it clears the
				// selection and, by default, rebuilds its columns from the model, which is why
				// callers reapply widths and editors after every load.
				fireTableChanged(null);
			} catch (Exception e) {
			}
			// Example label for the second page of 450 records: "Records 201 to 400 [of 450]",
			// where the last figure is numRecords read through getNumRecordSetRows.
			navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
		}

		/**
		 * Empties the page without touching the database or the paging counters.
		 */
		public void clear() {
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			// Discard any pending row modifications.
			modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Inserts an empty contact with a null key at rowId and records it as modified. Indices
		 * already in modifiedRows at or after rowId move up one first, so they still point to the
		 * same rows. Example: modifiedRows 1 and 4 with a row added at 2 becomes 1 and 5, then 2
		 * is added.
		 */
		public void addRow(int rowId) {
			// Adjust row number of any rows in Vector to reflect new row
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (int) modifiedRows.elementAt(i);
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);
			Vector<Object> newKey = new Vector<Object>();
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);
			// After the shift above, no entry can equal rowId, so the new row is always added.
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Removes one row from the page. For a row that exists in tblContact it also deletes the
		 * contact through deleteContact, then the contact's link row for this company, and lowers
		 * the paging counts by one. A row that was never stored is removed only from the model,
		 * and nothing is committed here.
		 */
		public void deleteRow(int rowId) throws Exception {
			String delete;
			try {
				if (checkDBRow(rowId)) {
					long contactID = (long) getKeyValueAt(rowId, 0);
					deleteContact(contactID);
					delete = " delete from tblShippingCompanyContact where  ShippingCompanyID = " + shippingCompanyID + " and    ContactID = "
							+ contactID;
					Params.db_statement.executeUpdate(delete);
					// The counters fall only for stored rows, matching the rows loadRecordSet
					// counted.
					lastRecordSetRow--;
					numCurrentSetRows--;
					numRecords--;
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}
			// The row's own entry is removed before the shift, and later indices move down one.
			// Example: modifiedRows 2 and 5 with row 3 deleted becomes 2 and 4.
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				modifiedRows.remove(new Integer(rowId));
			}
			// Adjust row number of any rows in Vector to reflect deleted row
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = (int) modifiedRows.elementAt(i);
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}
			rows.removeElementAt(rowId);
			keys.removeElementAt(rowId);
			// Unlike the other changes, this fires a row-deleted event, so the table keeps its
			// columns and needs no setColumnSizes call.
			fireTableRowsDeleted(rowId, rowId);
		}

		/**
		 * Writes each modified row in the order it was marked. When the row's ID is found in
		 * tblContact, it updates tblContact and the company link; otherwise it takes a new ID from
		 * IDGenerator and inserts into both tables. The first missing forename or database error
		 * stops the loop with an exception and leaves modifiedRows as it was.
		 */
		public void save() throws Exception {
			String saveStatement = "";
			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = (int) modifiedRows.elementAt(row);
				// Check that there is no null forename(s).
				if (getValueAt(rowId, 1) == null || ((String) getValueAt(rowId, 1)).equals("")) {
					throw new Exception("Please enter a forename");
				}
				String salutation = (String) getValueAt(rowId, 0);
				String forenames = (String) getValueAt(rowId, 1);
				String surname = (String) getValueAt(rowId, 2);
				String telephone = (String) getValueAt(rowId, 3);
				String fax = (String) getValueAt(rowId, 4);
				String mobile = (String) getValueAt(rowId, 5);
				String emailAddress = (String) getValueAt(rowId, 6);
				String contactPosition = (String) getValueAt(rowId, 7);
				// Non-null values become quoted literals after StringManager.SQLStringFormat; a
				// null stays null, and string concatenation writes it as the SQL word null.
				// Example: a null fax gives "Fax = null".
				if (salutation != null)
					salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
				if (forenames != null)
					forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
				if (surname != null)
					surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
				if (telephone != null)
					telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
				if (fax != null)
					fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
				if (mobile != null)
					mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
				if (emailAddress != null)
					emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
				int contactPositionID = 0;
				// A null position and a name missing from the loaded list both save as ID 0.
				if (contactPosition != null) {
					contactPositionID = getContactPositionID(contactPosition);
				}
				long contactID = 0;
				try {
					if (checkDBRow(rowId)) {
						// Update the database row.
						contactID = (long) getKeyValueAt(rowId, 0);
						saveStatement = " update tblContact set    Salutation = " + salutation + ",\t Forenames = " + forenames + ",\t Surname = "
								+ surname + ",\t Telephone = " + telephone + ",\t Fax = " + fax + ",\t Mobile = " + mobile + ",\t EmailAddress = "
								+ emailAddress + " where\t ID = " + contactID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
						}
						saveStatement = " update tblShippingCompanyContact set    ContactPositionID = " + contactPositionID + " where\t "
								+ "ShippingCompanyID = " + shippingCompanyID + " and    ContactID = " + contactID;
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
						}
					} else {
						// Insert a new row to the database.
						// Get a new contactID.
						try {
							contactID = IDGenerator.getID("tblContact", "ID");
							// The new ID is stored in the key vector so that a later save of the
							// same row finds it through checkDBRow and updates instead of
							// inserting again.
							setKeyValueAt(new Long(contactID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						// ParentID takes the company ID, and ParentType is written with the fixed
						// value given here.
						saveStatement = " insert into tblContact   (ID,    ParentID,    ParentType,    Salutation,    Forenames,    Surname, "
								+ "    Telephone,    Fax,    Mobile,    EmailAddress) values (" + contactID + "," + shippingCompanyID + ","
								+ 2 + "," + salutation + "," + forenames + "," + surname + "," + telephone + "," + fax
								+ "," + mobile + "," + emailAddress + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
						}
						saveStatement = " insert into tblShippingCompanyContact   (ShippingCompanyID,    ContactID,    ContactPositionID) values "
								+ "(" + shippingCompanyID + "," + contactID + "," + contactPositionID + ")";
						try {
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) {
							throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
			// Reset modified rows vector.
			modifiedRows = new Vector<Integer>();
		}

		/**
		 * Returns true only when the row has a key and a tblContact row with that ID exists, so a
		 * row whose key was set but whose insert did not reach the table still counts as new.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) {
				long contactID = (long) getKeyValueAt(rowId, 0);
				try {
					// This local query shadows the model's page query field and leaves it
					// unchanged.
					String query = " select 0 from   tblContact where  ID = " + contactID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
				}
			}
			return DBrecord;
		}

		public int getFirstRecordSetRow() {
			return firstRecordSetRow;
		}

		public int getLastRecordSetRow() {
			return lastRecordSetRow;
		}

		public int getNumCurrentSetRows() {
			return numCurrentSetRows;
		}

		/**
		 * Returns the total record count held in numRecords, not the page size held in
		 * numRecordSetRows.
		 */
		public int getNumRecordSetRows() {
			return numRecords;
		}

		public boolean getEndOfRecords() {
			return endOfRecords;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			if (column == 1)
				return String.class;
			if (column == 2)
				return String.class;
			if (column == 3)
				return String.class;
			if (column == 4)
				return String.class;
			if (column == 5)
				return String.class;
			if (column == 6)
				return String.class;
			if (column == 7)
				return String.class;
			return Object.class;
		}

		/**
		 * Every cell can be edited, including the salutation and position combo columns.
		 */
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
		 * Any write marks the row modified, including one that stores an unchanged value, since
		 * JTable calls setValueAt whenever an edit is stopped.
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
		 * Does not mark the row modified or fire an event, since keys are not shown in the table.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * The outer table gives the selected rows in view order, which matches model order here
		 * because no row sorter is installed.
		 */
		public Vector<String> getSelectedContactNames() {
			Vector<String> contactNames = new Vector<String>();
			int selectedRows[] = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowId = selectedRows[i];
				String salutation = (String) getValueAt(rowId, 0);
				String forenames = (String) getValueAt(rowId, 1);
				String surname = (String) getValueAt(rowId, 2);
				String contactName = Params.formatName(salutation, forenames, surname);
				contactNames.addElement(contactName);
			}
			return contactNames;
		}

		/**
		 * Builds one entry per selected row: its contact ID; a two-line text of the formatted name
		 * followed by either its email (mode 0) or the given address (mode 1); and its email. In
		 * mode 0, rows without an email are left out; any other mode gives an empty text.
		 */
		public Vector<Vector<Object>> getSelectedContactDetails(byte mode, String address) {
			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
			int selectedRows[] = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowId = selectedRows[i];
				long ID = (long) getKeyValueAt(rowId, 0);
				String salutation = (String) getValueAt(rowId, 0);
				String forenames = (String) getValueAt(rowId, 1);
				String surname = (String) getValueAt(rowId, 2);
				String emailAddress = (String) getValueAt(rowId, 6);
				String contactName = Params.formatName(salutation, forenames, surname);
				String contactAddress = "";
				if (mode == 0) {
					contactAddress = contactName + "\n" + emailAddress;
				}
				if (mode == 1) {
					contactAddress = contactName + "\n" + address;
				}
				if (mode == 0 && (emailAddress == null || emailAddress.equals(""))) {
					// Skip contacts without an email address.
				} else {
					Vector<Object> contact = new Vector<Object>();
					contact.add(Long.valueOf(ID));
					contact.add(contactAddress);
					contact.add(emailAddress);
					contactDetails.addElement(contact);
				}
			}
			return contactDetails;
		}

		/**
		 * Returns every selected row in full: the contact ID followed by the eight cell values in
		 * column order.
		 */
		public Vector<Vector<Object>> getSelectedContactDetails() {
			Vector<Vector<Object>> contactDetails = new Vector<Vector<Object>>();
			int selectedRows[] = contactsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int rowId = selectedRows[i];
				long ID = (long) getKeyValueAt(rowId, 0);
				String salutation = (String) getValueAt(rowId, 0);
				String forenames = (String) getValueAt(rowId, 1);
				String surname = (String) getValueAt(rowId, 2);
				String telephone = (String) getValueAt(rowId, 3);
				String fax = (String) getValueAt(rowId, 4);
				String mobile = (String) getValueAt(rowId, 5);
				String emailAddress = (String) getValueAt(rowId, 6);
				String contactPosition = (String) getValueAt(rowId, 7);
				Vector<Object> contact = new Vector<Object>();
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

	/**
	 * Deletes a contact and what hangs off it. For each tblContactHistory row, it removes the
	 * email with its attachment rows and files when ContactType is 1, or the letter when it is 2,
	 * and then the history row itself; after that come the contact's tasks and finally the
	 * tblContact row. Nothing is committed here; delete commits after its loop. SQL errors come
	 * back as a plain Exception carrying the state and code.
	 */
	public static void deleteContact(long contactID) throws Exception {
		String delete;
		String query = "";
		String query2 = "";
		String query3 = "";
		Vector<File> attachmentFiles = new Vector<File>();
		try {
			query3 = " select ID,\t ContactType,\t EmailID,\t LetterID from   tblContactHistory where  ContactID = " + contactID;
			// Three statements are used because a JDBC statement keeps one open result set, and
			// running a new query on it closes the current one. History rows are read on
			// db_statement3, attachments on db_statement2, and every delete goes through
			// db_statement, so neither loop's cursor is closed under it.
			ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
			while (resultSet3.next()) {
				int contactHistoryID = resultSet3.getInt(1);
				int contactType = resultSet3.getInt(2);
				long emailID = resultSet3.getLong(3);
				long letterID = resultSet3.getLong(4);
				if (contactType == 1) {
					// Reset for each email so that only that email's files are removed below.
					attachmentFiles = new Vector<File>();
					query2 = " select AttachmentID,\t Filename from   tblEmailAttachment where  EmailID = " + emailID;
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next()) {
						int attachmentID = resultSet2.getInt(1);
						String filename = resultSet2.getString(2);
						delete = " delete from tblEmailAttachment where  EmailID = " + emailID + " and    AttachmentID = " + attachmentID;
						Params.db_statement.executeUpdate(delete);
						if (filename != null) {
							File attachmentFile = new File(filename.trim());
							attachmentFiles.addElement(attachmentFile);
						}
					}
					resultSet2.close();
					delete = " delete from tblEmail where  ID = " + emailID;
					Params.db_statement.executeUpdate(delete);
					// Delete any orphaned attachment files.
					for (int i = 0; i < attachmentFiles.size(); i++) {
						File attachmentFile = attachmentFiles.elementAt(i);
						// File.delete returns false rather than throwing when a file is missing,
						// and the result is not checked.
						attachmentFile.delete();
					}
					// Queue the email's attachment directory as a temporary file.
					File directory = new File(Params.attachmentDirectory, "" + emailID);
					Params.tempFiles.addElement(directory);
				}
				if (contactType == 2) {
					delete = " delete from tblLetter where  ID = " + letterID;
					Params.db_statement.executeUpdate(delete);
				}
				delete = " delete from tblContactHistory where  ContactID = " + contactID + " and    ID = " + contactHistoryID;
				Params.db_statement.executeUpdate(delete);
			}
			resultSet3.close();
			// Delete details for any contact tasks
			delete = " delete from tblTask where  ContactID = " + contactID;
			Params.db_statement.executeUpdate(delete);
			// Delete the details for the contact.
			delete = " delete from tblContact where  ID = " + contactID;
			Params.db_statement.executeUpdate(delete);
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
		} catch (Exception e) {
			throw e;
		}
	}
}
