package com.rentavan.grids.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Saved state of a GridRecyclerView: its superclass state plus selected and hidden positions.
 */
class GridRecyclerViewSavedState implements Parcelable {

  int[] selectedItemPositions;
  int[] hiddenItemPositions;

  private final Parcelable superState;

  /**
   * Marker for an absent super state. The constructors map it to and from null.
   */
  static final GridRecyclerViewSavedState EMPTY_STATE = new GridRecyclerViewSavedState() { };

  /**
   * Wraps the given superclass state; the empty marker state is stored as null.
   *
   * @param superState The state of the superclass of this view
   */
  GridRecyclerViewSavedState(Parcelable superState) {
    this.superState = superState == EMPTY_STATE ? null : superState;
  }

  GridRecyclerViewSavedState() {
    this.superState = null;
  }

  GridRecyclerViewSavedState(Parcel parcel) {
    Parcelable superState = parcel.readParcelable(RecyclerView.class.getClassLoader());
    // A null super state comes back as EMPTY_STATE, so an unparcelled instance never returns null
    // from getSuperState.
    this.superState = superState == null ? EMPTY_STATE : superState;

    // Reads must follow the write order in writeToParcel: super state, then selected positions,
    // then hidden positions.
    selectedItemPositions = parcel.createIntArray();
    hiddenItemPositions = parcel.createIntArray();
  }

  Parcelable getSuperState() {
    return this.superState;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(superState, flags);

    out.writeIntArray(selectedItemPositions);
    out.writeIntArray(hiddenItemPositions);
  }

  public static final Creator<GridRecyclerViewSavedState> CREATOR
      = new Creator<GridRecyclerViewSavedState>() {
    @Override
    public GridRecyclerViewSavedState createFromParcel(Parcel in) {
      return new GridRecyclerViewSavedState(in);
    }

    @Override
    public GridRecyclerViewSavedState[] newArray(int size) {
      return new GridRecyclerViewSavedState[size];
    }
  };
}
