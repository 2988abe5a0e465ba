// Stand-in for a JDIC file type action (the JDIC library is not available here): the command that
// carries out a verb such as "open".
package org.jdesktop.jdic.filetypes;

public class Action
{
    private final String command;

    public Action(String command)
    {
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }
}
