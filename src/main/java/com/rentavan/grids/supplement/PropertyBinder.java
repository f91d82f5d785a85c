package com.rentavan.grids.supplement;

/**
 * Gives the value a column shows for the item at a position.
 */
public interface PropertyBinder<T> {
    T bind(int position);
}
