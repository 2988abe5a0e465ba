// Stand-in for the JDIC file type association service (the JDIC library is not available here).
// The system's file type registry cannot be read without JDIC's native code, so no association is
// known: callers fall back to their own program choice (java.awt.Desktop offers no file type
// commands to hand on to).
package org.jdesktop.jdic.filetypes;

public class AssociationService
{
    /** The association of the file extension (without the dot), or null when none is known. */
    public Association getFileExtensionAssociation(String fileExtension)
    {
        return null;
    }
}
