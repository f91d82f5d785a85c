package com.rentavan.grids.supplement;

import com.rentavan.grids.core.SelectionMode;
import com.rentavan.grids.core.Selector;

/**
 * The {@link MultiSelectionMode} encapsulates the logic that determines the number of elements 
 * that can be selected at a time. The MultiSelectionMode allows multiple items to be selected at the
 * same time.
 */
public class MultiSelectionMode implements SelectionMode {

    @Override
    public void setSelected(int position, boolean selected, Selector selector) {
        // Each position is set independently, and other selections are left untouched.
        if (selected) {
            selector.select(position);
        } else {
            selector.deselect(position);
        }
    }
}
