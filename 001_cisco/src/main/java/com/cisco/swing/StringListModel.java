package com.cisco.swing;

import javax.swing.DefaultListModel;

/**
 * List model of strings, read and written whole as a String array.
 */
public class StringListModel extends DefaultListModel {

    /**
     * Returns the elements in list order; every element must be a String.
     */
    public String[] getItems() {
        String[] s = new String[size()];
        copyInto(s);
        return s;
    }

    /**
     * Replaces all elements with the given strings.
     */
    public void setItems(String[] s) {
        removeAllElements();
        for (int i = 0; i < s.length; i++) {
            addElement(s[i]);
        }
    }
}
