/*
 * Bundles one screen's object, title, help address and the actions to enable for it.
 * getEnabledActions returns the same array that was passed in, so changes to it are visible
 * through this holder.
 */
package com.welrira.hsl;

import javax.swing.AbstractAction;

class ApplicationScreen {

    Object screenObject;
    String screenTitle;
    String helpURL;
    AbstractAction[] enabledActions;

    public ApplicationScreen(Object screenObject, String screenTitle, String helpURL, AbstractAction[] enabledActions) {

        this.screenObject = screenObject;
        this.screenTitle = screenTitle;
        this.helpURL = helpURL;
        this.enabledActions = enabledActions;
    }

    public Object getScreenObject() {
        return screenObject;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public AbstractAction[] getEnabledActions() {
        return enabledActions;
    }
}
