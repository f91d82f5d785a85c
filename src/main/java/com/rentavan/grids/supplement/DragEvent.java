/*
 * Mutable drag record that one reorderer reuses for every gesture: the state machine writes its
 * points, indices and drag type, and the reorderer's callbacks read them. reset() writes sentinels
 * that the callbacks' start checks compare against.
 */
package com.rentavan.grids.supplement;

import android.graphics.PointF;

import com.rentavan.grids.core.GridRecyclerView;

class DragEvent {

	PointF startPoint = new PointF();
	PointF currentPoint = new PointF();
	PointF previousPoint = new PointF();
	int dragType;
	int index;
	int targetIndex;
	GridRecyclerView recyclerView;

	/**
	 * Starts in the reset state, so a new event fails any start check until a position, an index
	 * and a drag type are written.
	 */
	DragEvent() {
		reset();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof DragEvent) {
			DragEvent that = (DragEvent) o;
			return this.startPoint.equals(that.startPoint)
					&& this.currentPoint.equals(that.currentPoint)
					&& this.previousPoint.equals(that.previousPoint)
					&& this.dragType == that.dragType
					&& this.index == that.index
					&& this.targetIndex == that.targetIndex
					&& (this.recyclerView == null ? that.recyclerView == null : this.recyclerView.equals(that.recyclerView));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 31 + startPoint.hashCode();
		hash = hash * 31 + currentPoint.hashCode();
		hash = hash * 31 + previousPoint.hashCode();
		hash = hash * 31 + dragType;
		hash = hash * 31 + index;
		hash = hash * 31 + targetIndex;
		hash = hash * 31 + (recyclerView == null ? 0 : recyclerView.hashCode());
		return hash;
	}

	/**
	 * Float.MAX_VALUE in each point and -1 in both indices mark unset values, and recyclerView is
	 * cleared so no grid is held after a gesture.
	 */
	void reset() {
		startPoint.set(Float.MAX_VALUE, Float.MAX_VALUE);
		currentPoint.set(Float.MAX_VALUE, Float.MAX_VALUE);
		previousPoint.set(Float.MAX_VALUE, Float.MAX_VALUE);
		// no drag type
		dragType = 0;
		index = -1;
		targetIndex = -1;

		recyclerView = null;
	}
}
