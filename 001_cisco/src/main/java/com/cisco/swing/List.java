/*
 * A scroll pane showing a JList backed by its own StringListModel. Element edits (add, insert,
 * remove, set, items) go to the model, while selection, scrolling and listener calls go to the
 * JList. The two stay linked only while the list still uses that model: JList.setListData installs
 * a new model, and after that the model-backed methods no longer change what is shown.
 */
package com.cisco.swing;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionListener;

/**
 * This class provide list base on JList and StringListModel.
 */
public class List extends JScrollPane implements Serializable {
    /**
    * Constructor.
    */
    public List() {
        super();

        // Field initializers run after super() returns and before this call, so jList and
        // stringListModel are already set even though they are declared below.
        jbInit();
    }

    public void jbInit() {
        setSize(156, 84);

        jList.setModel(stringListModel);
        // Adding the list to the viewport makes it the scrolled view of this pane.
        getViewport().add(jList);
        jList.setBounds(0, 0, 156, 84);
    }

    /** define JList obj.*/
    JList           jList = new JList();
    /** define StringListModel obj.*/
    StringListModel stringListModel = new StringListModel();


    /**
    * Get JList obj.
    */
    public javax.swing.JList getJList() {
        return jList;
    }

    /**
    * Get StringListModel obj.
    */
    public StringListModel getStringListModel() {
        return stringListModel;
    }

    public void addElement(Object obj) {
        stringListModel.addElement(obj);
    }

    public void insertElementAt(Object obj, int index) {
        stringListModel.insertElementAt(obj, index);
    }

    public void ensureIndexIsVisible(int index) {
        jList.ensureIndexIsVisible(index);
    }

    public boolean removeElement(Object obj) {
        return stringListModel.removeElement(obj);
    }

    public void removeElementAt(int index) {
        stringListModel.removeElementAt(index);
    }

    public void removeAllElements() {
        stringListModel.removeAllElements();
    }

    public String[] getItems() {
        return stringListModel.getItems();
    }

    public Object getElementAt(int index) {
        return stringListModel.getElementAt(index);
    }

    public int getSelectedIndex() {
        return jList.getSelectedIndex();
    }

    public String getSelectedItem() {
        // The cast throws ClassCastException if the selected value is not a String, for example
        // after setListData with other objects.
        return (String)getSelectedValue();
    }

    public Object getSelectedValue() {
        return jList.getSelectedValue();
    }

    public void setItems(String[] s) {
        stringListModel.setItems(s);
    }

    public void setListData(Object[] setListData) {
        jList.setListData(setListData);
    }

    public void setListData(Vector listData) {
        jList.setListData(listData);
    }

    public void setSelectedValue(Object anObject, boolean shouldScroll) {
        jList.setSelectedValue(anObject, shouldScroll);
    }

    public void setSelectedIndex(int index) {
        jList.setSelectedIndex(index);
    }

    public void setElementAt(Object obj, int index) {
        stringListModel.setElementAt(obj, index);
    }

    public void replaceElement(Object obj, int index) {
        // The index must be valid for removal first. For [a,b,c], replaceElement(x,1) gives [a,c]
        // and then [a,x,c].
        removeElementAt(index);
        insertElementAt(obj, index);
    }

    public int getItemCount() {
        // Counts the StringListModel, not the JList's current model.
        return stringListModel.size();
    }

    /**
    * Adds a ListSelectionListener to the list.
    */
    public synchronized void addListSelectionListener(ListSelectionListener listSelectionListener) {
        jList.addListSelectionListener(listSelectionListener);
    }

    public void addAncestorListener(AncestorListener listener) {
        jList.addAncestorListener(listener);
    }
}
