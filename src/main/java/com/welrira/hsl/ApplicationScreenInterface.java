/*
 * Declares the screen operations for loading, editing, saving and deleting records and reporting
 * unsaved changes.
 */
package com.welrira.hsl;

interface ApplicationScreenInterface {
    void init();
    void clearFilter();
    void clear();
    void find();
    void add();
    void save() throws Exception;
    void delete() throws Exception;
    boolean modified();
}
