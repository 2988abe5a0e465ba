package com.welrira.hsl;

/**
 * One menu item the logged-on user may use, named by its menu and item text (see
 * Navigation.setMenuItemAccess).
 */
class MenuItemAccess {

    private String menuName;
    private String menuItemName;

    /**
     * Both names are stored exactly as given. No check is made for null or blank text.
     */
    MenuItemAccess(String menuName, String menuItemName) {

        this.menuName = menuName;
        this.menuItemName = menuItemName;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }
}
