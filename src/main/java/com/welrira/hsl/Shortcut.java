/*
 * Creates Windows shortcut files with JShellLink for the main application and for batch files that
 * start and stop the database server. Each public method fills the shared static fields (location,
 * OS and user names, working directory, icon, target and arguments) and then calls getPath, which
 * turns the location constant into a folder. If that folder is resolved, createWindowsShortcut
 * writes the link from those fields. Because the state is static, every call overwrites what the
 * previous call set, and the fields must be filled before getPath and createWindowsShortcut read
 * them.
 */
package com.welrira.hsl;

import java.io.File;

import net.jimmc.jshortcut.JShellLink;

class Shortcut
{
	public final static byte LOCATION_WORKING_DIR			= 0;
	public final static byte LOCATION_DESKTOP			= 1;
	public final static byte LOCATION_STARTMENU			= 2;
	public final static byte LOCATION_STARTMENU_PROGRAMS	= 3;
	public final static byte LOCATION_STARTMENU_GROUP	= 4;

	private static byte     shortcutLocation = 0;
	private static String	target			= null;	// Target path.
	private static String	path			= null;	// Where to put the shortcut file.
	private static String	desc		= null;	// Description.
	private static String	args		= null;	// Target arguments.
	private static String	cwd			= null;	// Current working directory.
	private static String	iconfile	= null;	// File containing the icon.
	private static int	iconnr			= 0;	// Index of the icon.
	private static String osName		= null;
	private static String osUserName		= null;

	public static void createShortcut(byte location) throws Exception
	{
		shortcutLocation = location;
		osName     = System.getProperty("os.name");
		osUserName = System.getProperty("user.name");
		cwd        = System.getProperty("user.dir");
		// Paths are joined with a backslash, so they only resolve to real files on Windows.
		iconfile   = cwd + "\\"+Params.iconFile;
		// The launcher is the javaw.exe of a jre folder under the working directory, not a Java
		// found on the system path.
		target     = cwd + "\\jre\\bin\\javaw.exe";
		args       ="-jar "+Params.jarFile +" /log="+Params.applicationShortcutLog;
		getPath();
		// Returns quietly while no folder has been resolved, for example when getPath ran on a
		// non-Windows system.
		if (path==null)
			return;

		if (osName.startsWith("Windows"))
		{
			try
			{
				createWindowsShortcut("HSL");
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}

	/**
	 * Uses the same steps as createShortcut, but the target is a batch file that receives the
	 * database server and port as arguments.
	 */
	public static void createStartDerbyServerShortcut(byte location) throws Exception
	{
		shortcutLocation = location;
		osName     = System.getProperty("os.name");
		osUserName = System.getProperty("user.name");
		cwd        = System.getProperty("user.dir");
		iconfile   = cwd + "\\"+Params.iconFile;
		target     = cwd + "\\startNetworkServer.bat";
		args       = Params.db_server+" "+Params.db_port;
		getPath();
		if (path==null)
			return;

		if (osName.startsWith("Windows"))
		{
			try
			{
				createWindowsShortcut("Start database server");
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}

	public static void createStopDerbyServerShortcut(byte location) throws Exception
	{
		shortcutLocation = location;
		osName           = System.getProperty("os.name");
		osUserName       = System.getProperty("user.name");
		cwd              = System.getProperty("user.dir");
		iconfile         = cwd + "\\"+Params.iconFile;
		target           = cwd + "\\stopNetworkServer.bat";
		args             = Params.db_server+" "+Params.db_port;
		getPath();
		if (path==null)
			return;

		if (osName.startsWith("Windows"))
		{
			try
			{
				createWindowsShortcut("Stop database server");
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
	}

	/**
	 * Each known location constant maps to a folder: the working directory itself, or an all-users
	 * desktop or Start menu folder from JShellLink. START MENU takes the parent of the programs
	 * folder, and GROUP adds an HSL subfolder with a trailing backslash. On other systems, and for
	 * unknown constants, path keeps the value it already had.
	 */
	private static void getPath()
	{
		if (osName.startsWith("Windows"))
		{
			if (shortcutLocation==LOCATION_WORKING_DIR)
				path = cwd;
			else if (shortcutLocation==LOCATION_DESKTOP)
				path = JShellLink.getDirectory("common_desktopdirectory");
			else if (shortcutLocation==LOCATION_STARTMENU)
				path = new File(JShellLink.getDirectory("common_programs")).getParent();
			else if (shortcutLocation==LOCATION_STARTMENU_PROGRAMS)
				path = JShellLink.getDirectory("common_programs");
			else if (shortcutLocation==LOCATION_STARTMENU_GROUP)
				path = JShellLink.getDirectory("common_programs")+"\\"+"HSL"+"\\";
		}
	}

	/**
	 * Any JShellLink failure is turned into a plain Exception that carries the original message,
	 * after the target folder is printed to help diagnose it.
	 */
	private static void createWindowsShortcut(String name) throws Exception
	{
    JShellLink link;

    try
    {
	    link = new JShellLink();
	    link.setFolder(path);
	    link.setName(name);
	    link.setPath(target);
	    link.setArguments(args);
	    // The working directory is cwd, so the relative jar name in args resolves against the
	    // install folder.
	    link.setWorkingDirectory(cwd);
	    link.setIconLocation(iconfile);
	    link.save();
    }
    catch (Exception ex)
	{
		System.out.println("Path:"+path);
		throw new Exception("Failed to create shortcut:"+ex.getMessage());
	}
  }
}
