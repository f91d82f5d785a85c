package com.rentavan.grids.core;

import android.util.SparseBooleanArray;

/**
 * Only hidden positions are stored; any position not in the array counts as visible, so showing an
 * item deletes its entry.
 */
final class ItemVisibilityTracker {

    private final SparseBooleanArray hiddenPositions;

    private final VisibilityListener listener;


    ItemVisibilityTracker(VisibilityListener listener) {
        hiddenPositions = new SparseBooleanArray();
        this.listener = listener;
    }

    private void hideItem(int position, SparseBooleanArray hidden, VisibilityListener listener) {
        hidden.put(position, true);
        listener.onVisibilityChanged(position, false);
    }

    private void showItem(int position, SparseBooleanArray hidden, VisibilityListener listener) {
        hidden.delete(position);
        // The listener is told on every call, even if visibility did not actually change.
        listener.onVisibilityChanged(position, true);
    }

    int[] getHiddenItemPositions() {
        int[] hidden = new int[hiddenPositions.size()];

        for (int i = 0; i < hidden.length; i++) {
            // keyAt returns keys in ascending order, so the result is sorted.
            hidden[i] = hiddenPositions.keyAt(i);
        }

        return hidden;
    }

    /**
     * Check whether the item is visible.
     * @param position the position of the item.
     * @return true iff the item is visible.
     */
    boolean isItemVisible(int position) {
        return !hiddenPositions.get(position);
    }

    /**
     * Set whether the supplied item is visible.
     *
     * @param position the position to change
     * @param visible  true for the item to appear, false for the item to disappear
     */
    void setItemVisible(int position, boolean visible) {
        if (visible) {
            showItem(position, hiddenPositions, listener);
        } else {
            hideItem(position, hiddenPositions, listener);
        }
    }

    /**
     * Hide the items at the specified positions without notifying the listener.
     *
     * @param positions The positions to hide.
     */
    void hideItems(int[] positions) {
        for (int position : positions) {
            // append is fastest when positions come in ascending order and still correct
            // otherwise. Unlike setItemVisible, no listener is called.
            hiddenPositions.append(position, true);
        }
    }


    interface VisibilityListener {

        void onVisibilityChanged(int position, boolean visible);

    }
}
