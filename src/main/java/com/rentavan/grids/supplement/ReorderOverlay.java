package com.rentavan.grids.supplement;

import android.widget.LinearLayout;

import com.rentavan.grids.core.ShinobiGridView;

/**
 * Container for views to be displayed as reorder overlay.
 * Behaves differently depending on the configuration of the grid.
 */
interface ReorderOverlay {

	/**
	 * Prepares the overlay for the dragged column
	 * 
	 * @param columnIndex index of dragged column
	 * @param view container view
	 */
	public void attach(int columnIndex, ShinobiGridView view);
	
	/**
	 * Measures height of this overlay
	 * @param view container view
	 * @return total height of children
	 */
	public int measureHeight(ShinobiGridView view);
	
	/**
	 * Restores visibility of the original views
	 * @param view container view
	 */
	public void restoreVisibility(ShinobiGridView view);
	
	/**
	 * Offset along X-axis
	 * @return offset
	 */
	public int getOffsetX();
	
	/**
	 * Offset along Y-axis
	 * @return offset
	 */
	public int getOffsetY();
	
	/**
	 * Adds the dragged views to the given overlay layout
	 * @param overlay layout receiving the views
	 * @param view container view
	 */
	public void populate(LinearLayout overlay, ShinobiGridView view);
}
