// Stand-in for JShortcut's Windows shell link (JShortcut and its native library are not available
// here). It keeps what is set on the link and names the common Windows folders from the
// environment, but it cannot write a .lnk file: save() reports that with an IOException.
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;

public class JShellLink
{
    private String folder;
    private String name;
    private String path;
    private String arguments;
    private String workingDirectory;
    private String iconLocation;

    /** "common_desktopdirectory" or "common_programs"; any other name gives the user's home folder. */
    public static String getDirectory(String name)
    {
        String publicFolder = System.getenv("PUBLIC");
        String programData = System.getenv("ProgramData");
        if (name.equals("common_desktopdirectory") && publicFolder != null)
            return publicFolder + File.separator + "Desktop";
        if (name.equals("common_programs") && programData != null)
            return programData + File.separator + "Microsoft\\Windows\\Start Menu\\Programs";
        return System.getProperty("user.home");
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setArguments(String arguments)
    {
        this.arguments = arguments;
    }

    public void setWorkingDirectory(String workingDirectory)
    {
        this.workingDirectory = workingDirectory;
    }

    public void setIconLocation(String iconLocation)
    {
        this.iconLocation = iconLocation;
    }

    /**
     * Always throws in this stub, whereas JShortcut's own save writes the .lnk file.
     */
    public void save() throws IOException
    {
        throw new IOException("Windows shortcuts cannot be written without JShortcut (" + new File(folder, name + ".lnk") + " -> " + path + ")");
    }
}
