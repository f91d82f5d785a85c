/*
 * Overlay for a dragged column that has data cells but no header cell. It hides every cell of the
 * column, moves the attached data cell views into a vertical layout, and places that layout at the
 * first cell's position. attach must run before populate so the visibility record exists before
 * the views leave the grid, and restoreVisibility writes that record back.
 */
package com.rentavan.grids.supplement;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;

import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.ShinobiGridView;

import java.util.List;

class ListOverlay extends ReorderOverlayBase {

	private final List<View> dataViews;
	private final SparseBooleanArray hiddenItems = new SparseBooleanArray();

	ListOverlay(List<View> views) {
		dataViews = views;
	}

	@Override
	public void attach(int columnIndex, ShinobiGridView view) {
		GridRecyclerView dataRecyclerView = view.getDataRecyclerView();
		hideItems(columnIndex, hiddenItems, dataRecyclerView);
	}

	@Override
	public int measureHeight(ShinobiGridView view) {
		// Height runs from the first cell's top to the last cell's bottom in grid coordinates. For
		// example, recycler top 100, last cell bottom 400, a bottom gutter of 2 (not the last row)
		// and first cell top 40 give 100 + 400 + 2 - 40 = 462.
		View firstView = dataViews.get(0);
		View lastView = dataViews.get(dataViews.size()-1);
		int dragItemTop = firstView.getTop();
		return computeHeight(lastView, view.getDataRecyclerView()) - dragItemTop;
	}

	@Override
	public void restoreVisibility(ShinobiGridView view) {
		GridRecyclerView dataRecyclerView = view.getDataRecyclerView();
		restoreItems(hiddenItems, dataRecyclerView);
	}

	@Override
	public int getOffsetX() {
		return dataViews.get(0).getLeft();
	}

	@Override
	public int getOffsetY() {
		return dataViews.get(0).getTop();
	}

	@Override
	public void populate(LinearLayout overlay, ShinobiGridView view) {
		GridRecyclerView dataRecyclerView = view.getDataRecyclerView();
		View firstView = dataViews.get(0);
		// The first cell gets no top margin, so the stack starts exactly at the offset; each later
		// cell adds its top gutter.
		addToLayout(firstView, createParams(firstView, dataRecyclerView), 0, false, overlay, dataRecyclerView);
		int viewsCount = dataViews.size();
		if (viewsCount > 1) {
			for (int i = 1; i < viewsCount; ++i) {
				View dataView = dataViews.get(i);
				addToLayout(dataView, createParamsWithTopMargin(dataView, dataRecyclerView), 0, false, overlay, dataRecyclerView);
			}
		}
	}
}
