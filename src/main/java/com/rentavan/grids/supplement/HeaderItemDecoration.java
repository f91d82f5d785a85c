/*
 * Header grid decoration that always draws the top edge line above the first row.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;

public final class HeaderItemDecoration extends GridItemDecoration {

  @Override
  boolean hasTopEdge(GridRecyclerView recyclerView) {
    return true;
  }
}
