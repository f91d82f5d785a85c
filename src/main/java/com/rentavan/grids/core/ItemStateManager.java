package com.rentavan.grids.core;

/**
 * Keeps item states (selection, visibility) at the right positions while rows and columns are
 * added, removed and reordered.
 */
public interface ItemStateManager {
    void clearItemState();

    void saveItemState(ShinobiGridView target);

    void updateItemStateFollowingAddColumn(ShinobiGridView target);

    void updateItemStateFollowingAddRow(int rowIndex, GridRecyclerView target);

    void updateItemStateFollowingRemoveColumn(int removedColumnIndex, ShinobiGridView target);

    void updateItemStateFollowingRemoveRow(int rowIndex, GridRecyclerView target);

    void updateItemStateFollowingReorderColumn(int from, int to, ShinobiGridView target);

    void updateItemStateFollowingReorderRow(int from, int to, GridRecyclerView target);
}
