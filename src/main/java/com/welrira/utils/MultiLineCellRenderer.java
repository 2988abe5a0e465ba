/*
 * Paints a table cell's text word-wrapped over several lines by restyling one shared JTextArea,
 * held in one JScrollPane, for each cell and returning that pane. Because the same area serves
 * every cell, getTableCellRendererComponent resets colours, font, border, text and caret on each
 * call, so no cell keeps what the previous cell set.
 */
package com.welrira.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's text over several lines, wrapped at word boundaries. One text area and scroll
 * pane are reused for every cell.
 */
public class MultiLineCellRenderer implements TableCellRenderer
{
	/**
	 * Shared by every cell, so any style set on it stays until the next call overwrites it.
	 */
	private JTextArea ta;
	private JScrollPane scrollPane;
	/**
	 * When false, focused cells keep the selection or table colours even if the table allows
	 * editing them.
	 */
	private boolean editable;

	public MultiLineCellRenderer()
	{
		// By default cells may show the focus colours and the vertical scroll bar is always
		// visible.
		this(true, true);
	}

	public MultiLineCellRenderer(boolean editable)
	{
		this(editable, true);
	}

	public MultiLineCellRenderer(boolean editable, boolean showScrollbar)
	{
		this.editable = editable;

		ta = new JTextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setOpaque(true);
		scrollPane = new JScrollPane(ta);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		if (showScrollbar)
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		else
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (isSelected)
		{
			ta.setForeground(table.getSelectionForeground());
			ta.setBackground(table.getSelectionBackground());
		}
		else
		{
			ta.setForeground(table.getForeground());
			ta.setBackground(table.getBackground());
		}

		ta.setFont(table.getFont());

		// Only a cell that has focus and is selected gets the blue line; every other cell gets a 1
		// by 2 pixel empty margin.
		if (hasFocus && isSelected)
			ta.setBorder(BorderFactory.createLineBorder(Color.blue));
		else
			ta.setBorder(new EmptyBorder(1, 2, 1, 2));

		// Runs after the colours above so that, on an editable focused cell, the look-and-feel
		// focus colours replace the selection colours.
		if (hasFocus && editable && table.isCellEditable(row, column))
		{
			ta.setForeground(UIManager.getColor("Table.focusCellForeground"));
			ta.setBackground(UIManager.getColor("Table.focusCellBackground"));
		}

		ta.setText((value == null) ? "" : value.toString());

		// Puts the caret at the first character, so the area shows the start of the text.
		ta.setCaretPosition(0);

		// The pane is returned rather than the area, so the scroll bar policy chosen in the
		// constructor applies to every cell.
		return scrollPane;
	}

	public void setToolTipText(String text)
	{
		ta.setToolTipText(text);
		scrollPane.setToolTipText(text);
	}
}
