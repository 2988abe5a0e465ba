/*
 * A Swing panel for browsing and editing the tblDuty rate table, with a duty-type filter,
 * header-click sorting and pages of 200 rows. find has DutyModel rebuild its SQL from the filter
 * combo and the sortColumn/sortDirection fields, count the matches and load the first page; the
 * back and forward buttons re-run that query and skip to the wanted page. Cell edits change only
 * the in-memory rows and are recorded in modifiedRows until save writes them as updates or
 * inserts, while delete removes rows from the database at once. Tab and Shift+Tab in any cell
 * editor move editing around the five columns in a ring. The static getCaseDuty prices one case
 * from the first rate row that matches a duty type and ABV.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.DropdownCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class Duty extends JPanel {
	
	/**
	 * The index of each name is the DutyTypeID stored in tblDuty; index 0 is the blank entry, so
	 * the filter and editors treat it as no type, and the constants below must stay equal to the
	 * array positions.
	 */
	public static final String[] dutyTypes = {"","Beer","Spirits","Still cider","Sparkling cider","Still wine","Sparkling wine"};
	public static final int dutyType_BEER = 1;
	public static final int dutyType_SPIRITS = 2;
	public static final int dutyType_STILL_CIDER = 3;
	public static final int dutyType_SPARKLING_CIDER = 4;
	public static final int dutyType_STILL_WINE = 5;
	public static final int dutyType_SPARKLING_WINE = 6;
	
	/**
	 * As with dutyTypes, the array index is the RatePer value stored in the database, and the
	 * constants must match the positions getCaseDuty tests.
	 */
	public static final String[] ratesPer = {"","Litre","Hectolitre of product","Hectolitre per cent of alcohol"};
	public static final int ratePer_LITRE = 1;
	public static final int ratePer_HECTOLITRE = 2;
	public static final int ratePer_HECTOLITRE_PERCENT = 3;
	
	private DutyModel dutyModel = new DutyModel();
	private JTable dutyTable = new JTable(dutyModel);
	private JScrollPane dutyTableScrollPane = new JScrollPane(dutyTable);
	
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	/**
	 * Model column index (0 to 4) used to choose the order by clause, with sortDirection appended
	 * to it as either "asc" or "desc".
	 */
	private int sortColumn = 0;
	private String sortDirection = "asc";

	private JComboBox dutyType = new JComboBox(dutyTypes);
	
	private JButton updateProductDuty = new JButton("Update Product Duty");
	
	/**
	 * Set by every Tab key listener before it checks the key, and cleared again once a Tab has
	 * been handled.
	 */
	private KeyEvent lastKeyEvent;

	/**
	 * Updated from the selection model; getMinSelectionIndex gives -1 when nothing is selected.
	 */
	private int selectedRow = 0;
	
	/**
	 * The table must be configured in resultsTable before it is laid out, and the navigation
	 * buttons only exist once setupNavigationPanel has run, so clear and find depend on the
	 * constructor having finished.
	 */
	Duty(){
		
		JPanel filterPanel = setupFilterPanel();
		resultsTable();
		JPanel navigationPanel = setupNavigationPanel();
		
		Box workBox = Box.createVerticalBox();
		Box filterBox = Box.createHorizontalBox();
		Box detailBox = Box.createHorizontalBox();
		Box navigationBox = Box.createHorizontalBox();
		
		filterBox.add(filterPanel);
		detailBox.add(dutyTableScrollPane);
		navigationBox.add(navigationPanel);
		
		workBox.add(filterBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(detailBox);
		workBox.add(Box.createVerticalStrut(5));
		workBox.add(navigationBox);
		
		add(workBox);
		
	}
	
	private JPanel setupFilterPanel(){
		
		dutyType.setEditable(false);
		dutyType.setBackground(Color.white);
		dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
		dutyType.setPreferredSize(new Dimension((int)dutyType.getPreferredSize().getWidth(),20));
		// Any selection in the type filter re-runs find, so the table always follows the chosen
		// type.
		dutyType.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	find();
		    }
		});
		
		updateProductDuty.setFont(updateProductDuty.getFont().deriveFont(11f));
		updateProductDuty.setPreferredSize(new Dimension(150,20));
		updateProductDuty.setToolTipText("Update the product case duty");
		updateProductDuty.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
		    	// The dialog opens only when Params.navigation.actionSave() returns true, so a
		    	// refused or failed save keeps it closed.
		    	if (Params.navigation.actionSave()){
		    		new UpdateProductDutyDialog();
		    	}
		    }
		});

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filterPanel.add(new JLabel("Duty type:"));
		filterPanel.add(dutyType);
		filterPanel.add(new JLabel("          "));
		filterPanel.add(updateProductDuty);
		
		return filterPanel;
	}
	
	/**
	 * Configures the table and adds header sorting: clicking the current sort column flips its
	 * direction, and clicking another column sorts it ascending. For example, with column 0
	 * ascending, a click on column 0 gives descending, and a click on column 3 gives column 3
	 * ascending.
	 */
	private void resultsTable(){

		dutyTable.setPreferredScrollableViewportSize(new Dimension(650, 390));
		setColumnSizes();
		setColumnCells();
		dutyTable.setShowHorizontalLines(false);
		
		dutyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	        public void valueChanged(ListSelectionEvent e) {
	            selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
	        }
	    });
		
		JTableHeader th = dutyTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		        TableColumnModel columnModel = dutyTable.getColumnModel();
		        // getColumnIndexAtX returns -1 past the last column, and convertColumnIndexToModel
		        // passes negative values through, so the -1 test ignores clicks on empty header
		        // space.
		        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		        int column = dutyTable.convertColumnIndexToModel(viewColumn);
		        if (e.getClickCount() == 1 && column != -1) {
		            if (column == sortColumn){
		            	if (sortDirection.equals("asc")){
		            		sortDirection = "desc";
		            	} else {
		            		sortDirection = "asc";
		            	}
		            } else {
		            	sortDirection = "asc";
		            }
		            sortColumn = column;
		            find();
		        }
		    }
		});

	}
	
	private JPanel setupNavigationPanel(){
		
		navigateBack = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);
		
		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");
		
		navigateBack.setPreferredSize(new Dimension(22,22));
		navigateForward.setPreferredSize(new Dimension(22,22));
		
		// Both buttons start disabled; find and the button handlers enable them from the model's
		// paging state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);
		
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
		navigateLabel.setForeground(Color.black);
		
		navigateBack.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	try {
		    		// The back handler loads the previous page, reinstalls column settings lost
		    		// when the model fires a structure change, selects the first row, then enables
		    		// back only when the page does not start at record 1 and forward only when
		    		// more records follow.
		    		navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    	dutyModel.previousRecordSet();
			    	navigateBack.setCursor(Cursor.getDefaultCursor());
			    	// The model notifies with fireTableChanged(null), which JTable treats as a
			    	// structure change and rebuilds its columns from the model, dropping widths,
			    	// renderers and editors; every reload therefore has to call setColumnSizes and
			    	// setColumnCells again.
			    	setColumnSizes();
			    	setColumnCells();
			    	dutyTable.addRowSelectionInterval(0,0);
			    	dutyTable.requestFocus();
					if (dutyModel.getFirstRecordSetRow()==1){
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (dutyModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
		    	} catch (Exception e){
		    		JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		    	}
		    }
		});
		
		navigateForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
		    	try {
		    		navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    	// nextRecordSet does nothing once endOfRecords is set, and the enable rules
			    	// below then keep forward disabled.
			    	dutyModel.nextRecordSet();
			    	navigateForward.setCursor(Cursor.getDefaultCursor());
			    	setColumnSizes();
			    	setColumnCells();
			    	dutyTable.addRowSelectionInterval(0,0);
			    	dutyTable.requestFocus();
					if (dutyModel.getFirstRecordSetRow()==1){
						navigateBack.setEnabled(false);
					} else {
						navigateBack.setEnabled(true);
					}
					if (dutyModel.getEndOfRecords()){
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
		    	} catch (Exception e){
		    		JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		    	}
		    }
		});

		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);
		
		JPanel navPanel = new JPanel();
		// A two-column grid puts the record label on the left half and the buttons on the right
		// half.
		navPanel.setLayout(new GridLayout(0,2,0,0));
	    navPanel.add(navLabelPanel);
	    navPanel.add(navButtonPanel);
		
		return navPanel;
	}
	
	/**
	 * The preferred widths add up to 160+80+80+80+250 = 650, the same width as the table's
	 * preferred viewport.
	 */
	private void setColumnSizes(){
        TableColumn column = null;
        column = dutyTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(160);
        column = dutyTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(80);
        column = dutyTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(80);
        column = dutyTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(80);
        column = dutyTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(250);
	    
	}
	
	/**
	 * Installs renderers and editors for all five columns. The Tab listeners form a ring: Tab goes
	 * 0→1→2→3→4→0 and Shift+Tab goes the other way, and each listener must match its neighbours to
	 * keep the ring closed.
	 */
	private void setColumnCells(){

		TableCellRenderer headerRenderer = dutyTable.getTableHeader().getDefaultRenderer();
		// The shared header renderer is changed only when it is a DefaultTableCellRenderer, the
		// class that has these setters.
		if(headerRenderer instanceof DefaultTableCellRenderer){
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Duty");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer;

        renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Duty type");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		dutyTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        // The duty-type editor is a combo whose editor component is the auto-complete text field
        // of a TextFieldList built from the same names; the combo must be editable for that editor
        // to be shown.
        TextFieldList<String> dutyTypeList = new TextFieldList<String>(dutyTypes);
        JComboBox dutyTypeComboBox = new JComboBox<String>(dutyTypes);
        AutoCompleteComboBoxEditor dutyTypeAutoCompleteEditor = new AutoCompleteComboBoxEditor(dutyTypeList,dutyTypeComboBox);
        dutyTypeComboBox.setEditor(dutyTypeAutoCompleteEditor);
        dutyTypeComboBox.setEditable(true);
        ComboBoxCellEditor dutyTypeCellEditor = new ComboBoxCellEditor(dutyTypeComboBox);
		dutyTypeAutoCompleteEditor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke==null){return;}
				if (ke.getKeyChar()!='\t'){return;}
				// Consuming the Tab stops the table's own Tab handling from also moving the
				// selection, so only editCell moves the focus.
				ke.consume();
		    	if (lastKeyEvent.isShiftDown()){
					editCell(dutyTable.getSelectedRow(),4);
		    	} else {
					editCell(dutyTable.getSelectedRow(),1);
		    	}
				lastKeyEvent = null;
			}
		});
		dutyTable.getColumnModel().getColumn(0).setCellEditor(dutyTypeCellEditor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("ABV from");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		dutyTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		AmountField alcoholByVolumeFrom = new AmountField();
		// Editing starts on a single click rather than the default double click.
		CellEditor editor = new CellEditor(alcoholByVolumeFrom);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke==null){return;}
				if (ke.getKeyChar()!='\t'){return;}
				ke.consume();
		    	if (lastKeyEvent.isShiftDown()){
					editCell(dutyTable.getSelectedRow(),0);
		    	} else {
					editCell(dutyTable.getSelectedRow(),2);
		    	}
				lastKeyEvent = null;
			}
		});
		dutyTable.getColumnModel().getColumn(1).setCellEditor(editor);

        renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("ABV to");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		dutyTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		AmountField alcoholByVolumeTo = new AmountField();
		editor = new CellEditor(alcoholByVolumeTo);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke==null){return;}
				if (ke.getKeyChar()!='\t'){return;}
				ke.consume();
		    	if (lastKeyEvent.isShiftDown()){
					editCell(dutyTable.getSelectedRow(),1);
		    	} else {
					editCell(dutyTable.getSelectedRow(),3);
		    	}
				lastKeyEvent = null;
			}
		});
		dutyTable.getColumnModel().getColumn(2).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Duty rate");
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		dutyTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		AmountField rate = new AmountField();
		// Only the rate column uses Params.amountFormat; the ABV editors keep AmountField's
		// default format, matching setValueAt and loadRecordSet.
		rate.setAmountFormat(Params.amountFormat);
		editor = new CellEditor(rate);
		editor.setClickCountToStart(1);
		editor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke) {
				lastKeyEvent = ke;
				if (ke==null){return;}
				if (ke.getKeyChar()!='\t'){return;}
				ke.consume();
		    	if (lastKeyEvent.isShiftDown()){
					editCell(dutyTable.getSelectedRow(),2);
		    	} else {
					editCell(dutyTable.getSelectedRow(),4);
		    	}
				lastKeyEvent = null;
			}
		});
		dutyTable.getColumnModel().getColumn(3).setCellEditor(editor);

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Duty rate per");
		renderer.setHorizontalAlignment(SwingConstants.LEFT);
		dutyTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
        TextFieldList<String> ratePerList = new TextFieldList<String>(ratesPer);
        JComboBox ratePerComboBox = new JComboBox<String>(ratesPer);
        AutoCompleteComboBoxEditor ratePerAutoCompleteEditor = new AutoCompleteComboBoxEditor(ratePerList,ratePerComboBox);
        ratePerComboBox.setEditor(ratePerAutoCompleteEditor);
        ratePerComboBox.setEditable(true);
        ComboBoxCellEditor ratePerCellEditor = new ComboBoxCellEditor(ratePerComboBox);
		ratePerAutoCompleteEditor.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke){
				lastKeyEvent = ke;
				if (ke==null){return;}
				if (ke.getKeyChar()!='\t'){return;}
				ke.consume();
		    	if (lastKeyEvent.isShiftDown()){
					editCell(dutyTable.getSelectedRow(),3);
		    	} else {
					editCell(dutyTable.getSelectedRow(),0);
		    	}
				lastKeyEvent = null;
			}
		});
		dutyTable.getColumnModel().getColumn(4).setCellEditor(ratePerCellEditor);

	}
	
	/**
	 * Moves the viewport so the row's top-left corner is at the top of the view; getCellRect
	 * includes spacing, so the whole cell area is used.
	 */
	private void scrollRowToVisible(int row){
		JViewport viewport = dutyTableScrollPane.getViewport();
		Rectangle rect = dutyTable.getCellRect(row,0,true);
		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();
	}
	
	/**
	 * Work is queued with invokeLater so it runs after the current key event and the stopping of
	 * the current editor have finished. Columns 0 and 4 are cast to DropdownCellEditor and the
	 * rest to DefaultCellEditor, so these casts must stay in step with the editors installed in
	 * setColumnCells.
	 */
	private void editCell(final int row, final int column){
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dutyTable.editCellAt(row,column);
				dutyTable.requestFocus();
		    	if (column==0 || column==4){
					((DropdownCellEditor)dutyTable.getCellEditor(row,column)).getComponent().requestFocus();
		    	} else {
					((DefaultCellEditor)dutyTable.getCellEditor(row,column)).getComponent().requestFocus();
		    	}
			}
	    });
	}
	
	public void init(){
		find();
	}
	
	public void clearFilter(){
		dutyType.setSelectedIndex(0);
	}
	
	/**
	 * Empties the table and hides the navigation controls; it leaves the model's paging counters
	 * as they are, and they are reset by the next executeQuery.
	 */
	public void clear(){
		clearFilter();
		dutyModel.clear();
		setColumnSizes();
		setColumnCells();
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
	/**
	 * Wait cursors are set on the frame, the panel and the header because each has its own cursor.
	 * A query error is shown in a dialog and find carries on with whatever rows the model still
	 * holds.
	 */
	public void find(){
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dutyTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			dutyModel.executeQuery();
		} catch (Exception e){
			JOptionPane.showMessageDialog(Params.frame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// When there are no rows, the navigation controls are hidden and the status line reports
		// that nothing matched.
		if (dutyModel.getRowCount() < 1){
			dutyModel.clear();
			dutyModel.clear();
			setColumnSizes();
			setColumnCells();
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
			Params.navigation.setStatus("No matching entries found");
		} else {
			dutyTable.addRowSelectionInterval(0,0);
			dutyTable.requestFocus();
			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			// A fresh query always starts on page one, so back is disabled; forward is enabled
			// only when the model saw rows beyond this page.
			navigateBack.setEnabled(false);
			if (!dutyModel.getEndOfRecords()){
				navigateForward.setEnabled(true);
			}
		}
		Params.frame.setCursor(Cursor.getDefaultCursor());
		this.setCursor(Cursor.getDefaultCursor());
		dutyTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}
	
	public void add(){
		// Any open editor is stopped first so its value is written to the model before rows shift
		// under it.
		if (dutyTable.isEditing()){
			if (dutyTable.getCellEditor() instanceof DropdownCellEditor){
				((DropdownCellEditor)dutyTable.getCellEditor()).stopCellEditing();
			}
			if (dutyTable.getCellEditor() instanceof DefaultCellEditor){
				((DefaultCellEditor)dutyTable.getCellEditor()).stopCellEditing();
			}
		}
		// The new row goes directly below the selected row, or at the top when nothing is
		// selected; for example, with row 4 selected it is inserted at index 5.
		int rowId = 0;
		if (dutyTable.getSelectedRowCount() > 0){
			rowId = dutyTable.getSelectedRow();
			rowId++;
		}
		dutyModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();
		dutyTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);
		// The new row is selected, scrolled into view and opened for editing in its duty-type
		// column.
		editCell(rowId,0);
	}
	
	/**
	 * Open edits are committed before the model writes all modified rows; any failure is passed to
	 * the caller, and the column settings are reinstalled only after a successful save.
	 */
	public void save() throws Exception {
		if (dutyTable.isEditing()){
			if (dutyTable.getCellEditor() instanceof DropdownCellEditor){
				((DropdownCellEditor)dutyTable.getCellEditor()).stopCellEditing();
			}
			if (dutyTable.getCellEditor() instanceof DefaultCellEditor){
				((DefaultCellEditor)dutyTable.getCellEditor()).stopCellEditing();
			}
		}
		try {
			dutyModel.save();
		} catch (Exception e){
			throw e;
		}
		setColumnSizes();
		setColumnCells();
	}
	
	public void delete() throws Exception {
		if (dutyTable.isEditing()){
			if (dutyTable.getCellEditor() instanceof DropdownCellEditor){
				((DropdownCellEditor)dutyTable.getCellEditor()).stopCellEditing();
			}
			if (dutyTable.getCellEditor() instanceof DefaultCellEditor){
				((DefaultCellEditor)dutyTable.getCellEditor()).stopCellEditing();
			}
		}
		int rowId = 0;
		if (dutyTable.getSelectedRowCount() > 0){
			rowId = dutyTable.getSelectedRow();
	        // Selected rows are deleted from last to first so removals do not shift the indexes
	        // still to be done: with rows 2 and 5 selected, 5 goes first and then 2, whereas
	        // deleting 2 first would move row 5 to index 4.
	        int[] selectRows = dutyTable.getSelectedRows();
	        for (int i = dutyTable.getSelectedRowCount() - 1; i >= 0; i--){
	            rowId = selectRows[i];
        		try {
        			dutyModel.deleteRow(rowId);
		    	} catch (Exception e){
		    		throw e;
		    	}
				// After each removal the selection moves to the row above the deleted one, or to
				// row 0 when the first row was deleted.
				if (dutyModel.getRowCount() > 0){
					dutyTable.clearSelection();
					if (rowId==0){
						dutyTable.addRowSelectionInterval(0,0);
					} else {
						dutyTable.addRowSelectionInterval(rowId-1,rowId-1);
					}
				}
	        }
		} else {
			throw new Exception("No Row Selected");
		}
	}
	
	public boolean modified(){
		return dutyModel.modified();
	}
	
	/**
	 * Returns the duty for one case from the first tblDuty row of the given type whose ABV range
	 * holds alcoholByVolume, where a bound of 0 is open. volumeOfLiquid is treated as litres per
	 * bottle. With no matching row, or an unknown RatePer, the result is 0.
	 */
	public static float getCaseDuty(int dutyTypeID, float alcoholByVolume, float volumeOfLiquid, int bottlesPerCase) throws Exception {
		float caseDutyAmount = 0f;
		String query = 
			  " select Rate,"
			+ "        RatePer"
			+ " from   tblDuty"
			+ " where  DutyTypeID = "+ dutyTypeID
			+ " and    (AlcoholByVolumeFrom = 0 or AlcoholByVolumeFrom <= "+ alcoholByVolume +")"
			+ " and    (AlcoholByVolumeTo = 0 or AlcoholByVolumeTo >= "+ alcoholByVolume +")";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()){
				float rate = resultSet.getFloat(1);
				int ratePer = resultSet.getInt(2);
				// Litre rate: 12 bottles of 0.75 give 9 litres, and at 40% ABV that is 3.6 litres
				// of alcohol; a rate of 20 gives 72.
				if (ratePer==ratePer_LITRE){ // Rate per litre of alcohol
					float numLitres = bottlesPerCase*volumeOfLiquid;
					float numLitresOfAlcohol = numLitres*(alcoholByVolume/100f);
					caseDutyAmount = numLitresOfAlcohol*rate;
				} else if (ratePer == ratePer_HECTOLITRE){ // Rate per Hectolitre of product
					float numHecolitresOfProduct = (bottlesPerCase*volumeOfLiquid)/100f;
					caseDutyAmount = numHecolitresOfProduct*rate;
				} else if (ratePer == ratePer_HECTOLITRE_PERCENT){ // Rate per Hectolitre of product per 1% abv
					float numHecolitresOfProduct = (bottlesPerCase*volumeOfLiquid)/100f;
					float ratePerPercent = numHecolitresOfProduct*rate;
					caseDutyAmount = ratePerPercent*alcoholByVolume;
				}
			}
			resultSet.close();
		} catch (SQLException ex){
			// Each SQLException is rethrown as a plain Exception whose message carries the SQL
			// state and vendor error code, the same wrapping used throughout the model.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		return caseDutyAmount;
	}
	
	/**
	 * Holds one page of tblDuty as display strings in rows, with a parallel keys vector whose
	 * element 0 is the row's ID, or null for a row not yet saved. modifiedRows holds indexes into
	 * rows that save must write, so every insert or removal has to shift those indexes.
	 */
	class DutyModel extends AbstractTableModel {
		
		String query;
		String countQuery;
		ResultSet resultSet;

		String[] columnNames = {"Duty Type","ABV From (%)","ABV To (%)","Rate","Per"};
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		
		Vector<Integer> modifiedRows = new Vector<Integer>();
		
		/**
		 * Paging state: firstRecordSetRow and lastRecordSetRow are 1-based positions in the full
		 * result of the first and last rows on the page (last is 0 before any row is loaded);
		 * numRecords is the total match count and numCurrentSetRows the number of rows on this
		 * page.
		 */
		boolean endOfRecords = false;
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 200;
		
		public DutyModel(){
		}
		
		/**
		 * Rebuilds both the row query and the count query from the type filter, adds the order by
		 * for sortColumn (column 0 sorts by type and then ABV from), resets paging to the start
		 * and loads the first page.
		 */
		public void executeQuery() throws Exception {
			
			String whereClause = null;
			
			query = 
				  " select ID,"
				+ "        DutyTypeID,"
				+ "        AlcoholByVolumeFrom,"
				+ "        AlcoholByVolumeTo,"
				+ "        Rate,"
				+ "        RatePer"
				+ " from   tblDuty";
			countQuery = 
				  " select count(*)"
				+ " from   tblDuty";
			
			if (dutyType.getSelectedIndex() > 0){
				if (whereClause==null){
					whereClause = " where\t DutyTypeID = "+dutyType.getSelectedIndex();
				} else {
					whereClause = whereClause+" and    DutyTypeID = "+dutyType.getSelectedIndex();
				}
			}
			
			if (whereClause!=null){
				query = query+whereClause;
				countQuery = countQuery+whereClause;
			}
			
			if (sortColumn==0){
				query = query+" order by DutyTypeID "+sortDirection+", AlcoholByVolumeFrom "+sortDirection;
			}
			if (sortColumn==1){
				query = query+" order by AlcoholByVolumeFrom "+sortDirection;
			}
			if (sortColumn==2){
				query = query+" order by AlcoholByVolumeTo "+sortDirection;
			}
			if (sortColumn==3){
				query = query+" order by Rate "+sortDirection;
			}
			if (sortColumn==4){
				query = query+" order by RatePer "+sortDirection;
			}
			
			// A failed count is shown but not thrown, so numRecords keeps its previous value and
			// the page still loads.
			try {
				getNumRecords();
			} catch (Exception ex){
				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
			
			firstRecordSetRow = 1;
			lastRecordSetRow = 0;
			endOfRecords = false;
			
			try {
				nextRecordSet();
			} catch (Exception e){
				throw e;
			}
			
		}
		
		public void getNumRecords() throws Exception {
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()){
					numRecords = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (SQLException ex){
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
		}
		
		/**
		 * Loads the page after the current one. Unsaved edits must first be handled by
		 * Params.navigation.saveModifications(); if that returns false the page stays as it is.
		 * The full query is re-run and lastRecordSetRow rows are skipped: after page one,
		 * lastRecordSetRow is 200, so 200 rows are skipped, firstRecordSetRow ends at 201, and
		 * loading brings lastRecordSetRow up to 400.
		 */
		public void nextRecordSet() throws Exception {
			if (endOfRecords){return;}
			if (!Params.navigation.saveModifications()){
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex){
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			if (lastRecordSetRow > 0){
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow){
					resultSet.next();
					firstRecordSetRow++;
				}
			}
			try {
				loadRecordSet();
			} catch (Exception e){
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Loads the page before the current one by skipping lastRecordSetRow − (numCurrentSetRows
		 * + 200) rows. For a final page of records 401–450, 450 − 250 = 200 rows are skipped,
		 * firstRecordSetRow becomes 201, and lastRecordSetRow is set to 200 and then counted up to
		 * 400 by loadRecordSet.
		 */
		public void previousRecordSet() throws Exception {
			if (firstRecordSetRow==1){return;}
			if (!Params.navigation.saveModifications()){
				return;
			}
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex){
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			if (firstRecordSetRow>1){
				endOfRecords = false;
				firstRecordSetRow = 1;
				while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows)){
					resultSet.next();
					firstRecordSetRow++;
				}
				lastRecordSetRow = lastRecordSetRow-(numCurrentSetRows+numRecordSetRows);
			}
			try {
				loadRecordSet();
			} catch (Exception e){
				throw e;
			}
			resultSet.close();
		}
		
		/**
		 * Reads up to numRecordSetRows rows from the open resultSet, formats ABV and rate through
		 * LightAmountField, and turns DutyTypeID and RatePer into names by array index, so stored
		 * values must be valid indexes into dutyTypes and ratesPer. Each row read also increments
		 * lastRecordSetRow.
		 */
		private void loadRecordSet() throws Exception {

			LightAmountField alcoholByVolumeFrom = new LightAmountField();
			LightAmountField alcoholByVolumeTo = new LightAmountField();
			LightAmountField rate = new LightAmountField();
			rate.setAmountFormat(Params.amountFormat);
			
			numCurrentSetRows = 0;
			for (int row=0;row<numRecordSetRows;row++){
				
				if (!resultSet.next()){
					endOfRecords = true;
					break;
				}
				
				int dutyID = resultSet.getInt(1);
				int dutyTypeID = resultSet.getInt(2);
				alcoholByVolumeFrom.setAmount(resultSet.getFloat(3));
				alcoholByVolumeTo.setAmount(resultSet.getFloat(4));
				rate.setAmount(resultSet.getFloat(5));
				int ratePer = resultSet.getInt(6);
				
				// An ABV bound of 0 means no limit in getCaseDuty, so it is shown as a blank cell.
				if (alcoholByVolumeFrom.getAmount()==0){
					try {alcoholByVolumeFrom.setAmount("");} catch (Exception e){}
				}
				if (alcoholByVolumeTo.getAmount()==0){
					try {alcoholByVolumeTo.setAmount("");} catch (Exception e){}
				}

				Vector<Object> newRow = new Vector<Object>();
			
				newRow.addElement(dutyTypes[dutyTypeID]);
				newRow.addElement(alcoholByVolumeFrom.getText());
				newRow.addElement(alcoholByVolumeTo.getText());
				newRow.addElement(rate.getText());
				newRow.addElement(ratesPer[ratePer]);
			
				rows.addElement(newRow);
				
				Vector<Object> newKey = new Vector<Object>();
				
				newKey.addElement(new Integer(dutyID));
			
				keys.addElement(newKey);
			
				numCurrentSetRows++;
				lastRecordSetRow++;
				
			}
			// When the page filled up, one more row is read to find out whether further records
			// exist; the result set is closed afterwards, so the row read here is not lost.
			if (!endOfRecords && !resultSet.next()){
				endOfRecords = true;
			}
			
			try {
				fireTableChanged(null);
			} catch (Exception e){}
			
			// The label reads, for example, "Records 201 to 400 [of 450]", the total coming from
			// the count query.
			navigateLabel.setText("Records "+getFirstRecordSetRow()+" to "+getLastRecordSetRow()+" [of "+getNumRecordSetRows()+"]");
			
		}
		
        public void clear(){
        	rows = new Vector<Vector<Object>>();
        	keys = new Vector<Vector<Object>>();
        	modifiedRows = new Vector<Integer>();
			try {
				fireTableChanged(null);
			} catch (Exception e){}
        }
        
        /**
         * Inserts an empty row with a null key at rowId and marks it modified. Existing modified
         * indexes at or after rowId move down one: with {3,7} modified, inserting at 5 gives
         * {3,8,5}.
         */
        public void addRow(int rowId){
            for (int i=0;i<modifiedRows.size();i++){
            	int row = modifiedRows.elementAt(i).intValue();
            	if (row >= rowId){
            	modifiedRows.setElementAt(new Integer(row + 1),i);
            	}
            }
			Vector<Object> newRow = new Vector<Object>();
			
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
		
			rows.insertElementAt(newRow,rowId);
			
            Vector<Object> newKey = new Vector<Object>();
			
            newKey.addElement(null);
			
			keys.insertElementAt(newKey,rowId);
        	
			if (modifiedRows.indexOf(new Integer(rowId)) < 0){
				modifiedRows.addElement(new Integer(rowId));
			}
			try {
				fireTableChanged(null);
			} catch (Exception e){}
        }
        
        /**
         * The database row is deleted only when checkDBRow finds the row's ID in tblDuty, and only
         * then are the page counters lowered; an unsaved row is just removed from memory. Modified
         * indexes above the removed row then shift up: with {2,6} modified, deleting row 4 gives
         * {2,5}.
         */
        public void deleteRow(int rowId) throws Exception {
        	try {
	        	if (checkDBRow(rowId)){
	        		int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
					String delete = " delete from tblDuty where  ID = "+ID;
					try {
						Params.db_statement.executeUpdate(delete);
						lastRecordSetRow--;
						numCurrentSetRows--;
						numRecords--;
					} catch (SQLException ex){
						throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}
	        	}
        	} catch (Exception e){
        		throw e;
        	}
            if (modifiedRows.indexOf(new Integer(rowId)) >= 0){
            	// Passing an Integer object selects Vector.remove(Object), which removes that
            	// value and not the element at that index.
            	modifiedRows.remove(new Integer(rowId));
            }
            for (int i=0;i<modifiedRows.size();i++){
            	int row = modifiedRows.elementAt(i).intValue();
            	if (row > rowId){
            		modifiedRows.setElementAt(new Integer(row - 1),i);
            	}
            }
        	rows.removeElementAt(rowId);
        	keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId,rowId);
        }
        
        /**
         * Writes each modified row, in the order the rows were marked, after checking that type,
         * rate and per are filled in. Cell names are mapped back to array indexes, and the row is
         * updated when checkDBRow finds its ID or inserted under a new ID from IDGenerator.
         * modifiedRows is cleared only after every row succeeds; when one row throws, the rows
         * before it are already written and all rows stay marked.
         */
        public void save() throws Exception {
        	String saveStatement = "";
			LightAmountField alcoholByVolumeFrom = new LightAmountField();
			LightAmountField alcoholByVolumeTo = new LightAmountField();
			LightAmountField rate = new LightAmountField();
			rate.setAmountFormat(Params.amountFormat);
            for (int row=0;row<modifiedRows.size();row++){
            	int rowId = modifiedRows.elementAt(row).intValue();
            	if (((String)getValueAt(rowId,0)) == null || ((String)getValueAt(rowId,0)).equals("")){
            		throw new Exception("Please select a duty type");
            	}
            	if (((String)getValueAt(rowId,3)) == null || ((String)getValueAt(rowId,3)).equals("")){
            		throw new Exception("Please enter a duty rate");
            	}
            	if (((String)getValueAt(rowId,4)) == null || ((String)getValueAt(rowId,4)).equals("")){
            		throw new Exception("Please select a rate per");
            	}
            	String dutyType = (String)getValueAt(rowId,0);
				try {
					alcoholByVolumeFrom.setAmount((String)getValueAt(rowId,1));
				} catch (Exception e){}
				try {
					alcoholByVolumeTo.setAmount((String)getValueAt(rowId,2));
				} catch (Exception e){}
				try {
					rate.setAmount((String)getValueAt(rowId,3));
				} catch (Exception e){}
            	String ratePerName = (String)getValueAt(rowId,4);
            	int dutyTypeID = 0;
            	if (dutyType!=null){
            		for (int i=0;i<dutyTypes.length;i++){
            			if (dutyTypes[i].equals(dutyType)){
            				dutyTypeID = i;
            				break;
            			}
            		}
            	}
            	int ratePer = 0;
            	if (ratePerName!=null){
            		for (int i=0;i<ratesPer.length;i++){
            			if (ratesPer[i].equals(ratePerName)){
            				ratePer = i;
            				break;
            			}
            		}
            	}
            	int ID = 0;
        		try {
            		if (checkDBRow(rowId)){
        				ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
        				saveStatement =
        					  " update tblDuty"
        					+ " set    DutyTypeID = "+dutyTypeID+","
        					+ "        AlcoholByVolumeFrom = "+alcoholByVolumeFrom.getAmount()+","
        					+ "        AlcoholByVolumeTo = "+alcoholByVolumeTo.getAmount()+","
        					+ "        Rate = "+rate.getAmount()+","
        					+ "\t RatePer = "+ratePer
        					+ " where\t ID = "+ID;
        				try {
        					Params.db_statement.executeUpdate(saveStatement);
        				} catch (SQLException ex){
        					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        				}
           			} else {
        				try {
        					ID = (int)IDGenerator.getID("tblDuty","ID");
        					// The new ID is stored in the key before the insert, so after a
        					// successful insert a later save of the same row finds it with
        					// checkDBRow and updates it.
        					setKeyValueAt(new Integer(ID),rowId,0);
        				} catch (Exception e){
        					throw e;
        				}
        				saveStatement =
        					  " insert into tblDuty"
        					+ "   (ID,"
        					+ "    DutyTypeID,"
        					+ "    AlcoholByVolumeFrom,"
        					+ "    AlcoholByVolumeTo,"
        					+ "    Rate,"
        					+ "    RatePer)"
        					+ " values ("
        					+          ID+","
        					+          dutyTypeID+","
        					+          alcoholByVolumeFrom.getAmount()+","
        					+          alcoholByVolumeTo.getAmount()+","
        					+          rate.getAmount()+","
        					+          ratePer+")";
        				try {
        					Params.db_statement.executeUpdate(saveStatement);
        				} catch (SQLException ex){
        					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        				}
            		}
        		} catch (Exception e){
        			throw e;
            	}
            }
            modifiedRows = new Vector<Integer>();
        }
        
        /**
         * True only when the row has a non-null key and a tblDuty row with that ID exists.
         */
        private boolean checkDBRow(int rowId) throws Exception {
        	boolean DBrecord = false;
        	if (getKeyValueAt(rowId,0)!=null){
        		int ID = ((Integer)getKeyValueAt(rowId,0)).intValue();
				try {
					String query =
						  " select 0"
						+ " from   tblDuty"
						+ " where  ID = "+ID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()){
						DBrecord = true;
					}
					resultSet.close();
				} catch (SQLException ex){
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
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
         * Returns numRecords, the total match count, which the navigation label shows after "of".
         */
        public int getNumRecordSetRows(){
        	return numRecords;
        }
        
        public boolean getEndOfRecords(){
        	return endOfRecords;
        }
		
		public int getColumnCount(){
            return columnNames.length;
        }
		
		public int getRowCount(){
            return rows.size();
        }
		
		public String getColumnName(int column){
            if (!(columnNames[column] == null)){
                return columnNames[column];
            } else {
                return "";
            }
        }
		
		/**
		 * Every column holds formatted strings, including the numeric ones, so the renderers and
		 * editors always work on text.
		 */
		public Class getColumnClass(int column){
            if (column==0){
                return java.lang.String.class;
            }
            if (column==1){
                return java.lang.String.class;
            }
            if (column==2){
                return java.lang.String.class;
            }
            if (column==3){
                return java.lang.String.class;
            }
            if (column==4){
                return java.lang.String.class;
            }
            return java.lang.Object.class;
        }
		
		public boolean isCellEditable(int row, int column){
            return true;
        }
		
		public Object getValueAt(int aRow, int aColumn){
            Vector<Object> row = rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }
        
        public Object getKeyValueAt(int aRow, int aColumn){
            Vector<Object> key = keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }
	
		/**
		 * The row is marked modified before the value is checked, so a rejected entry still leaves
		 * it in modifiedRows. ABV and rate entries are parsed and re-formatted through
		 * LightAmountField (the rate with Params.amountFormat); a parse error is shown and the old
		 * cell value is kept.
		 */
		public void setValueAt(Object value, int row, int column){
	        if (modifiedRows.indexOf(new Integer(row)) < 0){
	        	modifiedRows.addElement(new Integer(row));
	        }
        	if (column==1 || column==2 || column==3){
        		LightAmountField amt = new LightAmountField();
    			if (column==3){
    				amt.setAmountFormat(Params.amountFormat);
    			}
    			try {
    				amt.setAmount((String)value);
    				value = amt.getText();
    			} catch (Exception ex){
    				JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    				return;
    			}
        	}
			Vector<Object> dataRow = rows.elementAt(row);
            dataRow.setElementAt(value,column);
            fireTableCellUpdated(row, column);
		}
        
        /**
         * No table event is fired because key values are never displayed.
         */
        public void setKeyValueAt(Object value, int row, int column){
			Vector<Object> keyRow = keys.elementAt(row);
            keyRow.setElementAt(value,column);
        }
		
		public boolean modified(){
			if (modifiedRows.isEmpty()){
				return false;
			} else {
				return true;
			}
		}
		
	}
	
	/**
	 * Adapts a TextFieldList's auto-complete text field to serve as a combo box editor: the edited
	 * item is simply that field's text, and removeActionListener and selectAll do nothing.
	 */
	class AutoCompleteComboBoxEditor implements ComboBoxEditor{
	    private TextFieldList list;
	    private JComboBox cb;
	    AutoCompleteComboBoxEditor(TextFieldList lst,JComboBox chkbox){
	    	list = lst;
	        cb = chkbox;
	        list.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
				}
			});
	    }
		public Component getEditorComponent() {
			return list.getAutoCompleteField();
		}
		public void addActionListener(ActionListener l) {
			list.getAutoCompleteField().addActionListener(l);
		}
		/**
		 * Not part of ComboBoxEditor; setColumnCells uses it to attach the Tab handlers to the
		 * text field itself.
		 */
		public void addKeyListener(KeyListener l) {
			list.getAutoCompleteField().addKeyListener(l);
		}
		public void removeActionListener(ActionListener l) {
		}
		public void selectAll() {
		}
		/**
		 * The combos hold only String names, so the cast holds for the items they pass in.
		 */
		public void setItem(Object item) {
			list.getAutoCompleteField().setText((String)item);
		}
		public Object getItem() {
			return list.getAutoCompleteField().getText();
		}
		public Font getFont(){
			return list.getAutoCompleteField().getFont();
		}
		public void setFont(Font f){
			list.getAutoCompleteField().setFont(f);
		}
	}

}
