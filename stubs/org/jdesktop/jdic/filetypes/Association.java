// Stand-in for a JDIC file type association (the JDIC library is not available here): the actions
// of a file type by verb.
package org.jdesktop.jdic.filetypes;

import java.util.Map;

public class Association
{
    private final Map<String, Action> actions;

    public Association(Map<String, Action> actions)
    {
        this.actions = actions;
    }

    /** The action with the verb (e.g. "open"), or null. */
    public Action getActionByVerb(String verb)
    {
        return actions.get(verb);
    }
}
