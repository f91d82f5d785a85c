/*
 * Listens to a column reorder drag and acts only when the drag ends: the start, index-change and
 * cancel callbacks do nothing, and the end callback asks the grid view to move the column.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * Moves the dragged column of the grid to where a column reorder drag ended.
 */
final class ColumnReorderer implements ColumnReorderDetector.OnColumnReorderListener {

  @Override
  public void onColumnReorderStarted(int draggedColumnIndex, GridRecyclerView recyclerView) {
  }

  @Override
  public void onColumnIndexChanged(int draggedColumnIndex, int originalColumnIndex, int newColumnIndex,
                                   GridRecyclerView recyclerView) {
  }

  @Override
  public void onColumnReorderEnded(int draggedColumnIndex, int newColumnIndex, GridRecyclerView recyclerView) {
    // Skips a missing grid and a drop on the column's own index, e.g. dragged index 2 ending at 2.
    if (recyclerView != null && draggedColumnIndex != newColumnIndex) {
      recyclerView.getShinobiGridView().reorderColumn(draggedColumnIndex, newColumnIndex);
    }
  }

  @Override
  public void onColumnReorderCancelled(int draggedColumnIndex, GridRecyclerView recyclerView) {
  }
}
