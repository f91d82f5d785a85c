/*
 * Routes each touch stream to one of two drag detectors: the row detector for the data recycler
 * view and the column detector for any other parent. Each drag detector feeds a reorder detector
 * and a visual reorderer. The row chain then notifies the caller's listener, a range-change
 * notifier and an item-state listener; the column chain ends in a column reorderer. Both chains
 * are wired once in the constructor, and the setters later only attach or detach the drag-level
 * listeners.
 */
package com.rentavan.grids.supplement;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.ShinobiGridView;

/**
 * Utility class for performing reorder operations on the columns and rows. Reorders can occur in either direction.
 */
public final class RowColumnReorderManager implements RecyclerView.OnItemTouchListener {
    /**
     * Separate detectors keep a separate down point, long-press timer and dragging flag for rows
     * and for columns.
     */
    private final ItemDragDetector rowDragDetector;
    private final ItemDragDetector columnDragDetector;

    /**
     * Shared by both drag detectors through `applyChildViewFinder`; replacing it later goes
     * through `setChildViewFinder` so both detectors see the change.
     */
    private ChildViewFinder childViewFinder = new NearestInTouchBoundsChildViewFinder();

    /**
     * These start true because `wireListeners` registers both sets of drag listeners in the
     * constructor; the setters compare against these flags.
     */
    private boolean manageRowReorder = true;
    private boolean manageColumnReorder = true;

    private final VisualRowReorderer visualRowReorderer = new VisualRowReorderer();
    private final VisualColumnReorderer visualColumnReorderer = new VisualColumnReorderer();

    private final RowReorderDetector rowReorderDetector = new RowReorderDetector();
    private final ColumnReorderDetector columnReorderDetector = new ColumnReorderDetector();

    private final ColumnReorderer columnReorderer = new ColumnReorderer();
    private final RowRangeChangedNotifier rowRangeNotifier = new RowRangeChangedNotifier();

    private RowReorderDetector.OnRowReorderListener rowReorderListener;

    /**
     * Captured once from the grid view; the touch methods compare parents against it by reference
     * to choose rows or columns.
     */
    private final GridRecyclerView dataRecyclerView;
    private final ShinobiGridView shinobiGridView;

    /**
     * Creates a {@link RowColumnReorderManager} instance.
     * @param shinobiGridView {@link ShinobiGridView} that this applies to.
     * @param onRowReorderListener {@link RowReorderDetector.OnRowReorderListener} that is notified of
     * row reorder events.
     */
    public RowColumnReorderManager(ShinobiGridView shinobiGridView, RowReorderDetector.OnRowReorderListener onRowReorderListener) {
        // Validated before any field is assigned, so a failed construction leaves nothing half
        // wired.
        if (shinobiGridView == null || onRowReorderListener == null) {
            throw new IllegalArgumentException("Parameters shinobiGridView and onRowReorderListener cannot be null");
        }
        this.shinobiGridView = shinobiGridView;
        // Later touches that arrive with a different recycler view as parent are treated as column
        // drags.
        this.dataRecyclerView = shinobiGridView.getDataRecyclerView();
        this.rowReorderListener = onRowReorderListener;

        // Each detector reads the scaled touch slop from this context, so both use the same
        // movement threshold before a long press is dropped.
        rowDragDetector = new ItemDragDetector(shinobiGridView.getContext());
        columnDragDetector = new ItemDragDetector(shinobiGridView.getContext());

        // Wiring and finder setup need the detectors, which is why they come after both are
        // created.
        wireListeners();
        applyChildViewFinder();
    }

    private void unregisterColumnDragListeners() {
        columnDragDetector.removeOnItemDragListener(columnReorderDetector);
        columnDragDetector.removeOnItemDragListener(visualColumnReorderer);
    }

    private void unregisterRowDragListeners() {
        rowDragDetector.removeOnItemDragListener(rowReorderDetector);
        rowDragDetector.removeOnItemDragListener(visualRowReorderer);
    }

    private void registerColumnDragListeners() {
        columnDragDetector.addOnItemDragListener(columnReorderDetector);
        columnDragDetector.addOnItemDragListener(visualColumnReorderer);
    }

    private void registerRowDragListeners() {
        rowDragDetector.addOnItemDragListener(rowReorderDetector);
        rowDragDetector.addOnItemDragListener(visualRowReorderer);
    }

    /**
     * Row chain: drag detector to row reorder detector to visual row reorderer, which then
     * notifies the caller's listener, the range notifier and the item-state listener. Column
     * chain: drag detector to column reorder detector to visual column reorderer to column
     * reorderer.
     */
    private void wireListeners() {
        rowReorderDetector.addOnRowReorderListener(visualRowReorderer);
        visualRowReorderer.addOnRowReorderListener(rowReorderListener);
        visualRowReorderer.addOnRowReorderListener(rowRangeNotifier);
        // Item state is saved when a row drag starts, remapped from the start row to the target
        // row when it ends, and cleared on cancel. Each step is skipped when the grid has no item
        // state manager.
        visualRowReorderer.addOnRowReorderListener(new RowReorderDetector.OnRowReorderListener() {
            @Override
            public void onRowReorderStarted(int row, GridRecyclerView gridView) {
                // save the item state before reordering
                if (shinobiGridView.getItemStateManager() != null) {
                    shinobiGridView.getItemStateManager().saveItemState(shinobiGridView);
                }
            }

            @Override
            public void onRowIndexChanged(int fromRow, int previousRow, int currentRow, GridRecyclerView gridView) {

            }

            @Override
            public void onRowReorderEnded(int fromRow, int toRow, GridRecyclerView gridView) {
                // update the item state following a row reorder
                if (shinobiGridView.getItemStateManager() != null) {
                    shinobiGridView.getItemStateManager().updateItemStateFollowingReorderRow(fromRow, toRow, gridView);
                }
            }

            @Override
            public void onRowReorderCancelled(int row, GridRecyclerView gridView) {

                // clear the state as no longer needed
                if (shinobiGridView.getItemStateManager() != null) {
                    shinobiGridView.getItemStateManager().clearItemState();
                }
            }
        });
        // Only the drag-level listeners go through the register and unregister helpers; the links
        // below them stay fixed for the manager's lifetime.
        registerRowDragListeners();

        // The column chain has no caller listener, range notifier or item-state handling.
        columnReorderDetector.addOnColumnReorderListener(visualColumnReorderer);
        visualColumnReorderer.addOnColumnReorderListener(columnReorderer);
        registerColumnDragListeners();
    }

    /**
     * Without a finder, `ItemDragDetector.getItemPosition` returns NO_POSITION and every drag is
     * ignored.
     */
    private void applyChildViewFinder() {
        rowDragDetector.setChildViewFinder(childViewFinder);
        columnDragDetector.setChildViewFinder(childViewFinder);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // not implemented but required by the RecyclerView class
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent event) {
        // Intercept and touch routing must agree, so the detector that claims a stream also
        // receives its later move and up events.
        ItemDragDetector dragDetector = parent == dataRecyclerView ? rowDragDetector : columnDragDetector;
        return dragDetector.onInterceptTouchEvent(parent, event);
    }

    @Override
    public void onTouchEvent(RecyclerView parent, MotionEvent event) {
        if (parent == dataRecyclerView) {
            rowDragDetector.onTouchEvent(parent, event);
        } else {
            columnDragDetector.onTouchEvent(parent, event);
        }
    }

    /**
     * Sets the {@link ChildViewFinder} for this {@link RowColumnReorderManager}.
     * @param childViewFinder {@link ChildViewFinder} object to register.
     */
    public void setChildViewFinder(ChildViewFinder childViewFinder) {
        // Rejected here, so both drag detectors always hold a finder set through this class.
        if (childViewFinder == null) {
            throw new IllegalArgumentException("childViewFinder cannot be null.");
        }
        this.childViewFinder = childViewFinder;
        applyChildViewFinder();
    }

    /**
     * Set true if this is capable of reordering the columns; otherwise false.
     * @param shouldManageColumnReorder true or false.
     */
    public void setShouldManageColumnReorder(boolean shouldManageColumnReorder) {
        // Returning early on an unchanged value keeps adds and removes paired, so the same
        // listeners are never added a second time.
        if (shouldManageColumnReorder == manageColumnReorder) {
            return;
        }
        this.manageColumnReorder = shouldManageColumnReorder;
        // Disabling detaches only the drag listeners; the reorder detectors stay linked to their
        // visual reorderers, so re-enabling restores the full chain.
        if (shouldManageColumnReorder) {
            registerColumnDragListeners();
        } else {
            unregisterColumnDragListeners();
        }
    }

    /**
     * Set true if this is capable of reordering the rows; otherwise false.
     * @param shouldManageRowReorder true or false.
     */
    public void setShouldManageRowReorder(boolean shouldManageRowReorder) {
        if (shouldManageRowReorder == manageRowReorder) {
            return;
        }
        this.manageRowReorder = shouldManageRowReorder;
        if (shouldManageRowReorder) {
            registerRowDragListeners();
        } else {
            unregisterRowDragListeners();
        }
    }

}
