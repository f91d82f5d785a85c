package com.rentavan.grids.core;

/**
 * The size of the data a grid shows.
 */
public interface AdapterSpec {
    int getRowCount();
}
