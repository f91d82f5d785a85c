package com.rentavan.grids.supplement;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.HasGridBehavior;

/**
 * An updater of the position of the item after a row/column management operation.
 *
 * Used to find out the new item position of a particular row/column index after a row/column structural change operation.
 *
 * */
public class ItemPositionUpdater {

    /**
     * Every public method calls this before it uses the behavior, so a null behavior fails fast.
     */
    private void requireBehavior(HasGridBehavior behavior) {
        if (behavior == null) {
            throw new IllegalArgumentException("HasGridBehavior cannot be null.");
        }
    }

    /**
     * Gets the updated position of the item after a column is added.
     * @param previous previous index number.
     * @param current row index number.
     * @param next column index number.
     * @param index new index number.
     * @param gridBehaviour current {@link HasGridBehavior}.
     * @return The updated item position.
     */
    public int getUpdatedPositionAfterAddColumn(int previous, int current, int next, int index, HasGridBehavior gridBehaviour) {
        // next is passed as the first argument of getPosition and current as the second.
        requireBehavior(gridBehaviour);
        // An item position is incremented if it is greater than or equal to the index of the new column
        if (next < index) {
            return gridBehaviour.getPosition(next, current);
        }else if(next >= index) {
            return gridBehaviour.getPosition(next + 1, current);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Gets the updated position of the item after a row is added.
     * @param previous previous index number.
     * @param current row index number.
     * @param next column index number.
     * @param index new index number.
     * @param gridBehaviour current {@link HasGridBehavior}.
     * @return The updated item position.
     */
    public int getUpdatedPositionAfterAddRow(int previous, int current, int next, int index, HasGridBehavior gridBehaviour) {
        requireBehavior(gridBehaviour);
        // An item position is incremented if it is greater than or equal to the index of the new row
        if (current < index) {
            return gridBehaviour.getPosition(next, current);
        }else if(current >= index) {
            return gridBehaviour.getPosition(next, current + 1);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Gets the updated position of the item after the column reorder operation.
     * @param previous previous index number.
     * @param current row index number.
     * @param next column index number.
     * @param fromIndex column index of the source item.
     * @param toIndex column Index of the target item.
     * @param gridBehaviour current {@link HasGridBehavior}.
     * @return The updated item position.
     */
    public int getUpdatedPositionAfterColumnReorder(int previous, int current, int next, int fromIndex, int toIndex, HasGridBehavior gridBehaviour) {
        requireBehavior(gridBehaviour);
        // No position has changed
        if (fromIndex == toIndex || toIndex == RecyclerView.NO_POSITION) { return previous; }

        // Only columns in the closed range between from and to move. From 1 to 4: column 1 goes to
        // 4, columns 2 to 4 shift to 1 to 3, and columns 0 and 5 stay. From 4 to 1, columns 1 to 3
        // shift to 2 to 4.
        if (next >= Math.min(fromIndex, toIndex) && next <= Math.max(fromIndex, toIndex)) {
            // The previous position is updated if it is between
            // the toPosition and the fromPosition, inclusive.
            if(next == fromIndex) {
                return gridBehaviour.getPosition(toIndex, current);
            }
            // If the item is coming after the fromPosition or from before toPosition
            // only then should we increment or decrement it accordingly.
            int mod = toIndex > fromIndex ? -1 : 1;
            return gridBehaviour.getPosition(next + mod, current);
        } else {
            return gridBehaviour.getPosition(next, current);
        }
    }

    /**
     * Gets the updated position of the item after a column is removed.
     * @param previous previous index number.
     * @param current row index number.
     * @param next column index number.
     * @param index column index of the removed item.
     * @param gridBehaviour current {@link HasGridBehavior}.
     * @return The updated item position.
     */
    public int getUpdatedPositionAfterRemoveColumn(int previous, int current, int next, int index, HasGridBehavior gridBehaviour) {
        requireBehavior(gridBehaviour);
        // An item position is decremented if it is greater than the index of the removed item
        if (next < index) {
            return gridBehaviour.getPosition(next, current);
        }else if(next > index) {
            return gridBehaviour.getPosition(next - 1, current);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Gets the updated position of the item after a row is removed.
     * @param previous previous index number.
     * @param current row index number.
     * @param next column index number.
     * @param index row index number of the removed item.
     * @param gridBehaviour current {@link HasGridBehavior}.
     * @return The updated item position.
     */
    public int getUpdatedPositionAfterRemoveRow(int previous, int current, int next, int index, HasGridBehavior gridBehaviour) {
        requireBehavior(gridBehaviour);
        // An item position is decremented if it is greater than the index of the removed item
        if (current < index) {
            return gridBehaviour.getPosition(next, current);
        }else if(current > index) {
            return gridBehaviour.getPosition(next, current - 1);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Gets the updated position of the item after the row reorder operation.
     * @param previous previous index number.
     * @param current row index number.
     * @param next column index number.
     * @param fromIndex row index of the source item.
     * @param toIndex row Index of the target item.
     * @param gridBehaviour current {@link HasGridBehavior}.
     * @return The updated item position.
     */
    public int getUpdatedPositionAfterRowReorder(int previous, int current, int next, int fromIndex, int toIndex, HasGridBehavior gridBehaviour) {
        requireBehavior(gridBehaviour);
        // No position has changed
        if (fromIndex == toIndex || toIndex == RecyclerView.NO_POSITION) { return previous; }

        // Same range rule as the column reorder. From row 2 to 5: row 2 goes to 5, rows 3 to 5
        // become 2 to 4, and rows outside 2 to 5 stay.
        if (current >= Math.min(fromIndex, toIndex) && current <= Math.max(fromIndex, toIndex)) {
            // The previous position is updated if it is between
            // the toPosition and the fromPosition, inclusive.
            if(current == fromIndex) {
                return gridBehaviour.getPosition(next, toIndex);
            }
            // If the item is coming after the fromPosition or from before toPosition
            // only then should we increment or decrement it accordingly.
            int mod = toIndex > fromIndex ? -1 : 1;
            return gridBehaviour.getPosition(next, current + mod);
        } else {
            return gridBehaviour.getPosition(next, current);
        }
    }
}
