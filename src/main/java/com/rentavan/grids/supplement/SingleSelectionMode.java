package com.rentavan.grids.supplement;

import com.rentavan.grids.core.SelectionMode;
import com.rentavan.grids.core.Selector;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link SingleSelectionMode} encapsulates the logic that determines the number of elements 
 * that can be selected at a time. The SingleSelectionMode allows only a single item to be selected at the
 * same time.
 */
public class SingleSelectionMode implements SelectionMode {

    @Override
    public void setSelected(int position, boolean selected, Selector selector) {
        // A mutable copy, so positions can be removed without touching the selector's array.
        List<Integer> selectedItemPositions = toList(selector.getSelectedItemPositions());
        if (selected) {
            // Integer.valueOf removes by value. remove(int) would remove the entry at that index
            // instead.
            selectedItemPositions.remove(Integer.valueOf(position));
            // Others are cleared before selecting, so at most the new position stays selected.
            deselectAll(selectedItemPositions, selector);
            selector.select(position);
        } else {
            selector.deselect(position);
            selectedItemPositions.remove(Integer.valueOf(position));
            // The other positions are cleared only when more than one remains. A single remaining
            // selection is kept.
            if (selectedItemPositions.size() > 1) {
                deselectAll(selectedItemPositions, selector);
            }
        }
    }

    private void deselectAll(List<Integer> selectedItemPositions, Selector selector) {
        for (int itemPosition : selectedItemPositions) {
            selector.deselect(itemPosition);
        }
    }

    private List<Integer> toList(int[] selectedItemPositions) {
        List<Integer> list = new ArrayList<>(selectedItemPositions.length);
        for(int itemPosition : selectedItemPositions) {
            list.add(itemPosition);
        }
        return list;
    }
     
}
