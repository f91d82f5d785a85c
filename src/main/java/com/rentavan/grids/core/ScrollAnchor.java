/*
 * Mutable anchor record that is copied and reset in place, so one instance can be reused across
 * layout passes.
 */
package com.rentavan.grids.core;

import androidx.recyclerview.widget.RecyclerView;

// Anchor data pinning a position within the grid
final class ScrollAnchor {
    int position;
    int offset;
    int extent;
    boolean fromStart;

    ScrollAnchor() {
        reset();
    }

    void copyFrom(ScrollAnchor from) {
        this.position = from.position;
        this.offset = from.offset;
        this.extent = from.extent;
        this.fromStart = from.fromStart;
    }

    // Is the anchor valid
    boolean isValid() {
        // NO_POSITION is -1, so any position of zero or more counts as valid.
        return (position > RecyclerView.NO_POSITION);
    }

    void reset() {
        position = RecyclerView.NO_POSITION;
        offset = 0;
        extent = 0;
        fromStart = true;
    }
}
