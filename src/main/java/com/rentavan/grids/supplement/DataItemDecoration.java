package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * The grid lines of the data cells. The header draws the line above the first row, so the data
 * cells draw none there.
 */
public final class DataItemDecoration extends GridItemDecoration {

  @Override
  boolean hasTopEdge(GridRecyclerView recyclerView) {
    return false;
  }
}
