package com.rentavan.grids.supplement;

/**
 * Told when a column style changes, so the column redraws.
 */
public interface OnStyleChangedListener {
    void onStyleChanged();
}
