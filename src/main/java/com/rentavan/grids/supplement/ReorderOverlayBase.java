/*
 * Shared helpers for column overlays. They hide a column's cells while remembering each cell's
 * previous visibility, build layout params that copy a cell's size and gutters, and measure extent
 * in grid coordinates. They also move views out of the grid into an overlay, optionally clipped.
 */
package com.rentavan.grids.supplement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentavan.grids.core.GridRecyclerView;

abstract class ReorderOverlayBase implements ReorderOverlay {

	/**
	 * Hides the cell in every row of the column, including rows that are not laid out. It records
	 * each position's previous visibility so restoreItems puts back the old state rather than
	 * forcing cells visible.
	 */
	void hideItems(int columnIndex, SparseBooleanArray hiddenItems, GridRecyclerView recyclerView) {
		int rowCount = recyclerView.getShinobiGridView().getRowCount();
		for (int r = 0; r < rowCount; ++r) {
			int position = recyclerView.getPosition(columnIndex, r);
			hiddenItems.append(position, recyclerView.isItemVisible(position));
			recyclerView.setItemVisible(position, false);
		}
	}

	/**
	 * Fixes the copy to the cell's current pixel size and keeps the gap below it by using the
	 * bottom gutter as the bottom margin.
	 */
	LinearLayout.LayoutParams createParams(View view, GridRecyclerView recyclerView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = recyclerView.getLayoutManager().getBottomDecorationHeight(view);
		return params;
	}

	LinearLayout.LayoutParams createParamsWithTopMargin(View view, GridRecyclerView recyclerView) {
		LinearLayout.LayoutParams params = createParams(view, recyclerView);
		params.topMargin = recyclerView.getLayoutManager().getTopDecorationHeight(view);
		return params;
	}

	private boolean isLastRow(View view, GridRecyclerView recyclerView) {
		return recyclerView.getRowIndexForPosition(recyclerView.getChildAdapterPosition(view))
				== recyclerView.getShinobiGridView().getRowCount()-1;
	}

	/**
	 * A view already at top 0 needs no wrapper. Otherwise the clip starts at -top: a cell at top
	 * -15 gets the rect (0, 15, width, height).
	 */
	private View wrapWithClip(View view) {
		if (view.getTop() == 0)
			return view;
		Rect clipRect = new Rect(0, -view.getTop(), view.getWidth(), view.getHeight());
		return new ClippedFrameLayout(view.getContext(), view, clipRect);
	}

	/**
	 * Gives the cell's bottom in grid coordinates, plus its bottom gutter unless the cell is in
	 * the grid's last row.
	 */
	int computeHeight(View view, GridRecyclerView recyclerView) {
		int height = recyclerView.getTop() + view.getBottom();
		if (!isLastRow(view, recyclerView))
			height += recyclerView.getLayoutManager().getBottomDecorationHeight(view);
		return height;
	}

	void addToLayout(View view, LinearLayout.LayoutParams params, int translationY, boolean clip, LinearLayout overlay,
			GridRecyclerView recyclerView) {
		// The view leaves the recycler first, because an Android view can have only one parent and
		// addView throws otherwise.
		recyclerView.removeView(view);
		if (clip)
			view = wrapWithClip(view);
		view.setTranslationY(translationY);
		overlay.addView(view, params);
	}

	void restoreItems(SparseBooleanArray hiddenItems, GridRecyclerView recyclerView) {
		for (int i = 0; i < hiddenItems.size(); ++i) {
			int position = hiddenItems.keyAt(i);
			boolean itemWasVisible = hiddenItems.valueAt(i);
			recyclerView.setItemVisible(position, itemWasVisible);
		}
	}

	@SuppressLint("ViewConstructor")
	private static final class ClippedFrameLayout extends FrameLayout {

		private final Rect clipRect;

		ClippedFrameLayout(Context context, View view, Rect rect) {
			super(context);
			// FrameLayout skips onDraw by default; clearing this flag lets the clip in onDraw run.
			setWillNotDraw(false);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(view);
			// Copies the rect, so later changes to the caller's rect do not move the clip.
			clipRect = new Rect(rect);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.clipRect(clipRect);
			super.onDraw(canvas);
		}
	}
}
