/*
 * A Swing list model backed by a java.util.List, which can show per-row display values computed by
 * a RowEnum while selection lookups still return the underlying list objects. setData stores the
 * list, fills contents through the RowEnum when one is set, and tells listeners that the whole
 * range changed.
 */
package com.zalrilio.feapp.util;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;

public class ListModelList extends AbstractListModel {

    protected List list = null;
    protected RowEnum rowEnum = null;
    /**
     * Holds one display value per list element and is filled only when rowEnum is set; it is not
     * refreshed if the list is changed after setData.
     */
    protected Object[] contents = null;

    public ListModelList() {
    }

    public ListModelList(RowEnum rowEnum) {
        this.rowEnum = rowEnum;
    }

    public void setData(List list) {
        this.list = list;
        initContent();
        // The list must be non-null here; for an empty list the reported range is 0 to -1.
        fireContentsChanged(this, 0, list.size()-1);
    }

    public void setData(List list, RowEnum rowEnum) {
        this.list = list;
        this.rowEnum = rowEnum;
        initContent();
        fireContentsChanged(this, 0, list.size()-1);
    }

    private void initContent() {
        contents = null;
        if (rowEnum == null) {
            return;
        }

        // Each row value is computed once here, and getElementAt serves these cached values.
        contents = new Object[list.size()];
        for (int i=0; i<list.size(); i++) {
            Object obj = list.get(i);
            contents[i] = rowEnum.getRowValue(list, obj, i);
        }
    }

    public int getSize() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public Object getElementAt(int index) {
        // Without a RowEnum the list element itself is shown.
        return rowEnum==null ? list.get(index) : contents[index];
    }

    public List getList() {
        return list;
    }

    public Object getSelectedItem(JList jlist) {
        return getSelectedItem(jlist.getSelectedIndex());
    }

    /**
     * An index of -1, which JList reports when nothing is selected, gives null.
     */
    public Object getSelectedItem(int selectedRow) {
        if (selectedRow == -1) {
            return null;
        }
        return list.get(selectedRow);
    }

    public Object[] getSelectedItems(JList jlist) {
        return getSelectedItems(jlist.getSelectedIndices());
    }

    public Object[] getSelectedItems(int[] selectedRows) {
        Object[] selectedObjects = new Object[selectedRows.length];
        for(int i=0; i<selectedRows.length; i++) {
            selectedObjects[i]=list.get(selectedRows[i]);
        }

        return selectedObjects;
    }

    public Object[] getSelectedItems(JList jlist, Object[] selectedObjects) {
        return getSelectedItems(jlist.getSelectedIndices(),selectedObjects);
    }

    /**
     * The caller's array must hold at least selectedRows.length entries; slots beyond that are
     * left untouched.
     */
    public Object[] getSelectedItems(int[] selectedRows, Object[] selectedObjects) {
        for(int i=0; i<selectedRows.length; i++) {
            selectedObjects[i]=list.get(selectedRows[i]);
        }

        return selectedObjects;
    }

    public interface RowEnum {
        public Object getRowValue(List list, Object obj, int rowIndex);
    }

}
