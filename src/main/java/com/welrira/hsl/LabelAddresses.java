/*
 * Lists address labels in a two-column table, each row with a print check box, and returns the
 * labels still checked. The panel owns a JTable over the inner model, whose rows hold a Boolean
 * flag at column 0 and the label text at column 1. Callers add labels through find, which appends
 * checked rows and then reinstalls column widths and renderers. A click on the check box header
 * flips every flag at once, and getAddressLabels collects the text of rows whose flag is true.
 */
package com.welrira.hsl;

import com.welrira.utils.CheckBoxRenderer;
import com.welrira.utils.ImageTableHeaderRenderer;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class LabelAddresses extends JPanel
{
	private LabelAddressesModel labelAddressesModel;
	private JTable labelAddressesTable;
	private JScrollPane labelAddressesTablePane;

	/**
	 * Stays false until the constructor finishes, so setFont can tell that the table fields are
	 * not yet assigned.
	 */
	private boolean constructed = false;
	private Font labelFont;
	/**
	 * Starts true to match the rows added by find, which all start checked; the header icon shows
	 * what the next click will do, so true pairs with the unchecked icon and "De-select all".
	 */
	private boolean selectAll = true;

	LabelAddresses()
	{
		labelAddressesModel = new LabelAddressesModel();
		labelAddressesTable = new JTable(labelAddressesModel);
		labelAddressesTablePane = new JScrollPane(labelAddressesTable);

		labelFont = new Font(Params.defaultFontFace, Font.PLAIN, Params.defaultLabelDetailFontSize);

		resultsTable();

		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(labelAddressesTablePane);

		constructed = true;
	}

	private void resultsTable()
	{
		labelAddressesTable.setFont(labelFont);
		labelAddressesTable.setPreferredScrollableViewportSize(new Dimension(250, 200));

		setColumnSizes();
		setColumnCells();

		// Four times the default height leaves room for several lines of label text in the
		// multi-line renderer.
		labelAddressesTable.setRowHeight(labelAddressesTable.getRowHeight()*4);

		JTableHeader th = labelAddressesTable.getTableHeader();
		th.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = labelAddressesTable.getColumnModel();
				// The click's x position is mapped to a view column and then to the model column,
				// so the check box column is still recognised after the user drags columns into a
				// new order.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = labelAddressesTable.convertColumnIndexToModel(viewColumn);

				// A single click on the check box column header toggles every row
				if (e.getClickCount() == 1 && column == 0)
				{
					// Flipping before the loop means the first click after construction sets every
					// row to false, since selectAll starts true.
					selectAll = !selectAll;

					for (int row=0; row<labelAddressesModel.getRowCount(); row++)
					{
						labelAddressesModel.setValueAt(new Boolean(selectAll), row, 0);
					}

					if (selectAll)
					{
						// The cast holds because setColumnCells installs an
						// ImageTableHeaderRenderer on column 0 in both of its branches, and it
						// runs before this listener is added.
						ImageTableHeaderRenderer headerRenderer = (ImageTableHeaderRenderer)labelAddressesTable.getColumnModel().getColumn(0).getHeaderRenderer();
						headerRenderer.setImage(Images.uncheckedIcon);
						headerRenderer.setToolTipText("De-select all");
					} else
					{
						ImageTableHeaderRenderer headerRenderer = (ImageTableHeaderRenderer)labelAddressesTable.getColumnModel().getColumn(0).getHeaderRenderer();
						headerRenderer.setImage(Images.checkedIcon);
						headerRenderer.setToolTipText("Select all");
					}
					// setValueAt fires no table event, so the table and header are repainted here.
					labelAddressesTable.repaint();
					labelAddressesTable.getTableHeader().repaint();
				}
			}
		});
	}

	private void setColumnSizes()
	{
		TableColumn column = null;
		column = labelAddressesTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(30);
		column = labelAddressesTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);

		JTableHeader header = labelAddressesTable.getTableHeader();
		header.setPreferredSize(new Dimension(header.getWidth(), 20));
	}

	/**
	 * Must run again whenever the table recreates its columns, as after find, or the header icon,
	 * renderers and editor fall back to the table defaults; it reads selectAll so the header icon
	 * keeps the current toggle state.
	 */
	private void setColumnCells()
	{
		if (selectAll)
		{
			ImageTableHeaderRenderer headerRenderer = new ImageTableHeaderRenderer(Images.uncheckedIcon);
			headerRenderer.setToolTipText("De-select all");
			labelAddressesTable.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
		} else
		{
			ImageTableHeaderRenderer headerRenderer = new ImageTableHeaderRenderer(Images.checkedIcon);
			headerRenderer.setToolTipText("Select all");
			labelAddressesTable.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
		}

		TableCellRenderer renderer = labelAddressesTable.getTableHeader().getDefaultRenderer();
		if (renderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)renderer).setToolTipText("Label(s)");
			((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.CENTER);
		}
		CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
		checkBoxRenderer.setToolTipText("Print address label");
		labelAddressesTable.getColumnModel().getColumn(0).setCellRenderer(checkBoxRenderer);

		MultiLineCellRenderer multiLineCellRenderer = new MultiLineCellRenderer(false, false);
		multiLineCellRenderer.setToolTipText("Label details");
		labelAddressesTable.getColumnModel().getColumn(1).setCellRenderer(multiLineCellRenderer);

		// The editor takes the panel's current label font, so setFont runs this method again to
		// rebuild it with the new font.
		MultiLineCellEditor multiLineCellEditor = new MultiLineCellEditor(Params.frame, "Label Details", false, false);
		multiLineCellEditor.setFont(labelFont);
		labelAddressesTable.getColumnModel().getColumn(1).setCellEditor(multiLineCellEditor);
	}

	public void find(Vector<String> labelAddressDetails)
	{
		// The model fires a change with a null event, which JTable treats as a structure change
		// and answers by rebuilding its columns from the model, discarding widths and renderers;
		// the two calls below put them back.
		labelAddressesModel.find(labelAddressDetails);
		setColumnSizes();
		setColumnCells();
	}

	public void setFont(Font font)
	{
		labelFont = font;

		// Called by the Swing superclass constructor before the table exists
		if (!constructed) return;

		labelAddressesTable.setFont(labelFont);
		setColumnCells();
	}

	public Vector<String> getAddressLabels()
	{
		Vector<String> addressLabels = new Vector<String>();
		for (int row=0; row<labelAddressesModel.getRowCount(); row++)
		{
			// Rows created by find or changed by the header toggle always hold a Boolean in column
			// 0, so the cast holds for them.
			boolean print = ((Boolean)labelAddressesModel.getValueAt(row,0)).booleanValue();
			String addressLabel = (String)labelAddressesModel.getValueAt(row, 1);

			if (print)
			{
				addressLabels.addElement(addressLabel);
			}
		}

		return addressLabels;
	}

	class LabelAddressesModel extends AbstractTableModel
	{
		public String[] columnNames = {" ", "Label(s)"};
		private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		public LabelAddressesModel()
		{
		}

		/**
		 * Appends to any existing rows rather than replacing them, and each new row starts
		 * checked; an empty vector adds nothing but still fires the change.
		 */
		public void find(Vector<String> labelDetails)
		{
			for (int i=0; i<labelDetails.size(); i++)
			{
				String labelDetail = labelDetails.elementAt(i);

				Vector<Object> newRow = new Vector<Object>();
				newRow.addElement(new Boolean(true));
				newRow.addElement(labelDetail);

				rows.addElement(newRow);
			}

			try
			{
				fireTableChanged(null);
			} catch (Exception ex)
			{
			}
		}

		public void clear()
		{
			rows = new Vector<Vector<Object>>();

			try
			{
				fireTableChanged(null);
			} catch (Exception ex)
			{
			}
		}

		public void deleteRow(int rowId) throws Exception
		{
			rows.removeElementAt(rowId);
			// The event names only the removed index so the table drops just that row; an
			// out-of-range index throws from removeElementAt before any event is fired.
			fireTableRowsDeleted(rowId, rowId);
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName(int column)
		{
			if (columnNames[column] != null) return columnNames[column];
			else return "";
		}

		public Class getColumnClass(int column)
		{
			if (column == 0) return Boolean.class;
			else if (column == 1) return String.class;
			else return Object.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		public void setValueAt(Object aValue, int row, int column)
		{
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(aValue, column);
		}
	}
}
