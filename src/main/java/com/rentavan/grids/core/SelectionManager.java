/*
 * Tracks selected adapter positions in a SparseBooleanArray and reports single changes to a
 * SelectionListener. Requests from setItemSelected go to the current SelectionMode, a
 * MultiSelectionMode by default, together with a Selector built around this manager. Row, column
 * and position lookups are delegated to the grid behavior.
 */
package com.rentavan.grids.core;

import android.util.SparseBooleanArray;

import com.rentavan.grids.supplement.MultiSelectionMode;

final class SelectionManager {

  private final SelectionListener listener;
  private final HasGridBehavior gridBehavior;

  private SparseBooleanArray selectedPositions = new SparseBooleanArray();
  private SelectionMode selectionMode = new MultiSelectionMode();

  private Selector selector;

  SelectionManager(SelectionListener listener, HasGridBehavior gridBehavior) {
    this.listener = listener;
    this.gridBehavior = gridBehavior;
    selector = new Selector(this);
  }

  void setSelectionMode(SelectionMode selectionMode) {
    this.selectionMode = selectionMode;
  }

  /**
   * Marks positions as selected without notifying the listener; a repeated position stays selected
   * once.
   */
  void selectPositions(int[] positions) {
    for (int position : positions) {
      selectedPositions.append(position, true);
    }
  }


  /**
   * Notifies the listener even when the position was not selected.
   */
  void deselect(int position) {
    selectedPositions.delete(position);
    listener.onSelectionChanged(position, false);
  }

  SelectionMode getSelectionMode() {
    return selectionMode;
  }

  int getColumnIndexForPosition(int position) {
    return gridBehavior.getColumnIndexForPosition(position);
  }

  int getPosition(int column, int row) {
    return gridBehavior.getPosition(column, row);
  }

  int getRowIndexForPosition(int position) {
    return gridBehavior.getRowIndexForPosition(position);
  }

  /**
   * Positions come back in ascending key order; an empty selection gives an empty array.
   */
  int[] getSelectedItemPositions() {
    int[] selected = new int[selectedPositions.size()];
    for (int i = 0; i < selected.length; i++) {
      selected[i] = selectedPositions.keyAt(i);
    }
    return selected;
  }

  boolean isItemSelected(int coordinate) {
    return selectedPositions.get(coordinate);
  }

  void select(int coordinate) {
    selectedPositions.append(coordinate, true);
    listener.onSelectionChanged(coordinate, true);
  }

  /**
   * A null mode turns every request into a no-op.
   */
  void setItemSelected(int position, boolean selected) {
    if (selectionMode == null) {
      return;
    }
    selectionMode.setSelected(position, selected, selector);
  }

  interface SelectionListener {

    void onSelectionChanged(int coordinate, boolean selected);
  }

}
