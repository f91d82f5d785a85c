package com.rentavan.grids.core;

/**
 * Decides which items a selection change selects or deselects, through the selector.
 */
public interface SelectionMode {
    void setSelected(int position, boolean selected, Selector selector);
}
