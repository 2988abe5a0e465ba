package com.welrira.hsl;

import javax.swing.KeyStroke;

/**
 * The shortcut key assigned to one menu item, named by its menu and item text (see
 * Navigation.setMenuItemAccelerator).
 */
class MenuItemAccelerator {

    private String menuName;
    private String menuItemName;
    private KeyStroke keyStroke;

    /**
     * The three values are set only here. Nothing in this class changes them after construction;
     * the getters only read them.
     */
    MenuItemAccelerator(String menuName, String menuItemName, KeyStroke keyStroke) {

        this.menuName = menuName;
        this.menuItemName = menuItemName;
        this.keyStroke = keyStroke;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
}
