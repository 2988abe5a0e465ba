package com.welrira.hsl;

/**
 * The help page of one menu item; menuItemPath is "parent|menu|item" or "menu|item" (see
 * Navigation.setMenuItemHelp), which already holds the menu and item names. Help lists these as
 * its topics.
 */
class MenuItemHelpTopic {

    private String helpURL;
    private String menuItemPath;

    /**
     * Only helpURL and menuItemPath are kept. The menuName and menuItemName arguments are not
     * stored.
     */
    MenuItemHelpTopic(String helpURL, String menuName, String menuItemName, String menuItemPath) {

        this.helpURL = helpURL;
        this.menuItemPath = menuItemPath;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public String getMenuItemPath() {
        return menuItemPath;
    }
}
