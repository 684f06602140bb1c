package com.zalrilio.feapp.util;

import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * ListModelList for a JComboBox: the list items plus the selected one.
 */
public class ComboBoxModelList extends ListModelList implements ComboBoxModel {

    protected Object selectedItem = null;

    public ComboBoxModelList() {
    }

    /**
     * Shows list; the selection moves to the first item unless list still holds it.
     */
    public void setData(List list) {
        // The selection is kept while the new list still holds it. Otherwise it moves to the first
        // item, or to null for an empty list.
        if (selectedItem == null || !list.contains(selectedItem)) {
            selectedItem = list.isEmpty() ? null : list.get(0);
        }
        super.setData(list);
    }

    public void setSelectedItem(Object anItem) {
        // Selecting the item that is already selected fires no event.
        if ((selectedItem != null && !selectedItem.equals(anItem))
                || (selectedItem == null && anItem != null)) {
            selectedItem = anItem;
            // index -1 tells the combo box that the selection changed
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    /**
     * The list item selected in the combo box, null when nothing is selected.
     */
    public Object getSelectedItem(JComboBox combo) {
        return getSelectedItem(combo.getSelectedIndex());
    }
}
