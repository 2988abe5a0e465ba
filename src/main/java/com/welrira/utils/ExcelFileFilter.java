package com.welrira.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and Excel workbooks (.xls and .xlsx).
 */
public class ExcelFileFilter extends FileFilter
{
	public boolean accept(File file)
	{
		// Folders are accepted so the user can move through them.
		if (file.isDirectory())
		{
			return true;
		}
		// Lower-cased so "REPORT.XLSX" matches as well.
		String name = file.getName().toLowerCase();
		return name.endsWith(".xls") || name.endsWith(".xlsx");
	}

	public String getDescription()
	{
		return "Excel Files (*.xls, *.xlsx)";
	}
}
