/*
 * Shows a modal dialog, centred on the main frame, that lists exported files by name and readable
 * size and opens the chosen one. Either constructor stores the file list and calls createDialog,
 * which builds the toolbar and table, loads rows through init and find into the inner table model,
 * then shows the dialog. The model keeps two parallel vectors, displayed rows and keys holding
 * each File, so a selected row index leads back to its file. A double-click or the toolbar button
 * goes through open, which passes the file to OpenFile and shows any failure in a message box.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.OpenFile;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class ExportedFileList {
	private EscapeDialog dialog;
	private ExportedFileListModel exportedFileListModel;
	private JTable exportedFileListTable;
	private Vector<File> fileList;

	/**
	 * fileList must be set before createDialog, because createDialog runs init, and the model's
	 * listFiles reads fileList.
	 */
	ExportedFileList(Vector<File> fileList) {
		exportedFileListModel = new ExportedFileListModel();
		exportedFileListTable = new JTable(exportedFileListModel);
		this.fileList = fileList;
		createDialog();
	}

	/**
	 * Wraps the single file in a new vector so one file goes through the same listing path as
	 * many.
	 */
	ExportedFileList(File file) {
		exportedFileListModel = new ExportedFileListModel();
		exportedFileListTable = new JTable(exportedFileListModel);
		fileList = new Vector<File>();
		fileList.addElement(file);
		createDialog();
	}

	private void createDialog () {
		dialog = new EscapeDialog(Params.frame, "Exported Files", true);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				exportedFileListTable.requestFocus();
			}
		});
		JToolBar toolbar = createToolBar();
		JScrollPane resultsPane = resultsTable();
		// Runs after the dialog object exists, because find ends by calling dialog.pack().
		init();
		dialog.getContentPane().add(toolbar, "North");
		dialog.getContentPane().add(resultsPane, "Center");
		dialog.pack();
		Point p = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame: a frame of 800 by 600 and a packed dialog of 500 by 400
		// give an offset of 150, 100 from the frame's top-left corner.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		p.translate(translateX, translateY);
		dialog.setLocation(p);
		dialog.setVisible(true);
	}

	private JToolBar createToolBar() {
		JButton openButton = new JButton(Images.openIcon);
		openButton.setMaximumSize(new Dimension(22,22));
		openButton.setPreferredSize(new Dimension(22,22));
		openButton.setToolTipText("Open");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					open();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} catch (InterruptedException ex) {
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JToolBar toolBar = new JToolBar();
		toolBar.addSeparator(new Dimension(5,0));
		toolBar.add(openButton);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));
		toolBar.setFloatable(false);
		return toolBar;
	}

	private JScrollPane resultsTable() {
		JScrollPane scrollpane = new JScrollPane(exportedFileListTable);
		exportedFileListTable.setPreferredScrollableViewportSize(new Dimension(480, 350));
		setColumnSizes();
		setColumnCells();
		exportedFileListTable.setShowHorizontalLines(false);
		exportedFileListTable.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					try {
						open();
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					} catch (InterruptedException ex) {
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		return scrollpane;
	}

	private void setColumnSizes() {
		TableColumn column = null;
		column = exportedFileListTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(400);
		column = exportedFileListTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(80);
	}

	private void setColumnCells() {
		TableCellRenderer headerRenderer = exportedFileListTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer)
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Exported Files");
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Exported file name");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		exportedFileListTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("File size");
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		exportedFileListTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
	}

	private void open() throws IOException, InterruptedException {
		// Column 0 of a key row holds the File. The selected view row indexes keys directly
		// because no row sorter is set, so view and model rows match.
		File exportFile = (File)exportedFileListModel.getKeyValueAt(exportedFileListTable.getSelectedRow(), 0);
		try {
			OpenFile.open(exportFile);
		} catch (IOException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		}		
	}

	public void init() {
		find();
	}
	
	/**
	 * The column settings are reapplied because the model's null change event makes JTable rebuild
	 * its columns, which drops widths and renderers.
	 */
	public void clear() {
		exportedFileListModel.clear();
		setColumnSizes();
		setColumnCells();
	}

	public void find() {
		try {
			exportedFileListModel.listFiles();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		setColumnSizes();
		setColumnCells();
		// With no files the status bar reports it. Otherwise row 0 is selected so open has a row
		// to read at once.
		if (exportedFileListModel.getRowCount() < 1) {
			exportedFileListModel.clear();
			exportedFileListModel.clear();
			setColumnSizes();
			setColumnCells();
			Params.navigation.setStatus("No matching entries found");
		} else {
			exportedFileListTable.addRowSelectionInterval(0, 0);
			exportedFileListTable.requestFocus();
		}
		// Packs again so the dialog fits the rows and columns just loaded.
		dialog.pack();
	}

	class ExportedFileListModel extends AbstractTableModel {
		String[] columnNames = {
			"Filename",
			"Size"
		};
		/**
		 * rows and keys stay in step: index i in each describes the same file.
		 */
		Vector<Vector> rows = new Vector<Vector>();
		Vector<Vector> keys = new Vector<Vector>();
		public ExportedFileListModel() {}

		/**
		 * Appends to the existing vectors, so calling it twice without clear lists every file
		 * twice.
		 */
		public void listFiles() throws Exception {
			String size = null;
			double fsize = 0;
			for (int row = 0; row < fileList.size(); row++) { 
				File exportFile = fileList.elementAt(row);
				String filename = exportFile.getName();
				long fileSize = exportFile.length();
				// Sizes under 1024 bytes show as a bare count with no unit. For example, 1536
				// bytes gives 1.5 KB, rounded up to "2KB". 1,047,553 bytes gives 1023.0009 KB,
				// which rounds up to 1024 and so takes the MB branch, showing "1MB".
				if (fileSize < 1024)
					size = "" + fileSize;
				else {
					fsize = (fileSize / 1024.0);
					fileSize = (long)Math.ceil(fsize);
					if (fileSize < 1024)
						size = fileSize + "KB";
					else {
						// fsize still holds the unrounded KB value, so MB is computed from it and
						// not from the rounded KB count.
						fsize = (fsize / 1024);
						fileSize = (long)Math.ceil(fsize);
						size = fileSize + "MB";
					}
				}
				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(filename);
				newRow.addElement(size);
				rows.addElement(newRow);
				Vector<Object> newKey = new Vector<Object>();
				newKey.addElement(exportFile);
				keys.add(newKey);
			}
			try {
				// A null event reaches JTable as a structure change, so it recreates the columns
				// from the model.
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		public void clear() {
			rows = new Vector<Vector>();
			keys = new Vector<Vector>();
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}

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
	  
		public Class getColumnClass(int column) {
			if (column == 0)
				return String.class;
			else if (column == 1)
				return String.class;
			else
				return Object.class;
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Reads from keys rather than rows, so callers get the File object instead of its
		 * displayed name.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}
	  
		public Object getValueAt(int aRow, int aColumn) {
			Vector row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Changes only the displayed row. The matching entry in keys keeps its File.
		 */
		public void setValueAt(Object value, int row, int column) {
			Vector r = rows.elementAt(row);
			r.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
