/*
 * Carries the grid's own saved state through a Parcel: the base view state first, then a sparse
 * array of child view hierarchy state and one of column states keyed by column index. The
 * constructor that reads a Parcel must consume the two arrays in the same order that writeToParcel
 * writes them.
 */
package com.rentavan.grids.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Saved state holding the grid view's child view state and column states.
 */
class ShinobiGridViewSavedState extends View.BaseSavedState {
    SparseArray headerState;
    SparseArray columnStates;

    ShinobiGridViewSavedState(Parcelable superState) {
        super(superState);
    }

    private ShinobiGridViewSavedState(Parcel in, ClassLoader loader) {
        super(in);

        headerState = in.readSparseArray(loader);
        columnStates = in.readSparseArray(loader);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeSparseArray(headerState);
        out.writeSparseArray(columnStates);
    }

    public static final Parcelable.ClassLoaderCreator<ShinobiGridViewSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ShinobiGridViewSavedState>() {

                @Override
                public ShinobiGridViewSavedState createFromParcel(Parcel in) {
                    // Without a supplied loader, null is passed on to readSparseArray.
                    return createFromParcel(in, null);
                }

                @Override
                public ShinobiGridViewSavedState createFromParcel(Parcel source, ClassLoader loader) {
                    // The loader is handed to readSparseArray so it can rebuild Parcelable values
                    // of app-defined classes.
                    return new ShinobiGridViewSavedState(source, loader);
                }

                @Override
                public ShinobiGridViewSavedState[] newArray(int size) {
                    return newArrayOfStates(size);
                }

                public ShinobiGridViewSavedState[] newArrayOfStates(int size) {
                    return new ShinobiGridViewSavedState[size];
                }
            };
}
