package com.rentavan.grids.supplement;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * {@link RowReorderDetector} provides row drag and drop reordering functionality.
 */
public final class RowReorderDetector implements ItemDragDetector.OnItemDragListener {

    /**
     * An {@link OnRowReorderListener} that is notified of the drag/reorder status.
     */
    public interface OnRowReorderListener {

        /**
         * Called when the reordering is done. The row start (source) and end
         * (target) positions are provided.
         * @param startRow The start position of the source row.
         * @param targetRow The end position of the target row.
         * @param gridView {@link GridRecyclerView} in which the operation has taken place.
         */
        void onRowReorderEnded(int startRow, int targetRow, GridRecyclerView gridView);

        /**
         * Called when a reorder operation starts. The starting row position is provided.
         * @param row Row position where this reorder operation has started.
         * @param gridView {@link GridRecyclerView} in which the operation has taken place.
         */
        void onRowReorderStarted(int row, GridRecyclerView gridView);

        /**
         * Called when the indexes of dropped rows changes, due to the currently reordered row
         * changing its drop position. Used to accommodate the displayed row layout to the
         * new position.
         * @param startRow Starting row position.
         * @param previousRow Previous row position.
         * @param currentRow Current row position.
         * @param gridView {@link GridRecyclerView} in which the operation has taken place.
         */
        void onRowIndexChanged(int startRow, int previousRow, int currentRow, GridRecyclerView gridView);

        /**
         * Called when the reorder operation is cancelled.
         * @param row Row position where the operation was cancelled.
         * @param gridView {@link GridRecyclerView} in which the operation has taken place.
         */
        void onRowReorderCancelled(int row, GridRecyclerView gridView);
    }

    private DropIndexResolver rowIndexResolver;
    /**
     * startRow and currentRow are set in onItemStartDrag and kept between drags.
     */
    private int startRow;
    private int currentRow;
    private final ObserverList<OnRowReorderListener> listeners = new ObserverList<>();

    public RowReorderDetector() {
        rowIndexResolver = new VerticalDropResolver();
    }

    /**
     * Registers a {@link OnRowReorderListener} with this {@link RowReorderDetector}.
     * @param listener The {@link OnRowReorderListener} to add.
     */
    public void addOnRowReorderListener(OnRowReorderListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Cannot add a null " + OnRowReorderListener.class.getSimpleName());
        }
        listeners.add(listener);
    }

    @Override
    public void onItemDrag(ItemDragDetector itemDragDetector, float x, float y, final GridRecyclerView gridView) {
        int itemPosition = itemDragDetector.getItemPosition(gridView, x, y);
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View view = gridView.findViewHolderForAdapterPosition(itemPosition).itemView;
        int row = gridView.getRowIndexForPosition(itemPosition);
        // The resolver maps the touch y within the hovered row view to a drop index, given the row
        // the drag started from.
        final int targetRow = rowIndexResolver.resolveDropIndex(view, y, startRow, row);
        // Listeners get onRowIndexChanged only when the drop index actually changes, with the
        // previous and the new index.
        if(targetRow == currentRow) {
            return;
        }
        listeners.forEachItem(new ObserverList.Consumer<OnRowReorderListener>() {
            @Override
            public void accept(OnRowReorderListener listener) {
                listener.onRowIndexChanged(startRow, currentRow, targetRow, gridView);
            }
        });
        // Updated only after notifying, so listeners receive the old index as previousRow.
        currentRow = targetRow;
    }

    @Override
    public void onItemReleaseDrag(ItemDragDetector itemDragDetector, float x, float y, final GridRecyclerView gridView) {
        int itemPosition = itemDragDetector.getItemPosition(gridView, x, y);
        // A release over no item cancels and reports the starting row, not the last hovered one.
        if (itemPosition == RecyclerView.NO_POSITION) {
            final int rowCancelled = startRow;
            listeners.forEachItem(new ObserverList.Consumer<OnRowReorderListener>() {
                @Override
                public void accept(OnRowReorderListener listener) {
                    listener.onRowReorderCancelled(rowCancelled, gridView);
                }
            });
            return;
        }
        View view = gridView.findViewHolderForAdapterPosition(itemPosition).itemView;
        int row = gridView.getRowIndexForPosition(itemPosition);
        final int targetRow = rowIndexResolver.resolveDropIndex(view, y, startRow, row);
        // Ended fires even when targetRow equals startRow. currentRow is not reset here.
        listeners.forEachItem(new ObserverList.Consumer<OnRowReorderListener>() {
            @Override
            public void accept(OnRowReorderListener listener) {
                listener.onRowReorderEnded(startRow, targetRow, gridView);
            }
        });
    }

    @Override
    public void onItemStartDrag(ItemDragDetector itemDragDetector, float x, float y, final GridRecyclerView gridView) {
        int itemPosition = itemDragDetector.getItemPosition(gridView, x, y);
        // A drag that starts over no item sends no start event, and startRow and currentRow keep
        // the values from the previous drag.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int row = gridView.getRowIndexForPosition(itemPosition);
        // Both are reset, so the first drag step notifies only once the target differs from the
        // starting row.
        startRow = currentRow = row;
        listeners.forEachItem(new ObserverList.Consumer<OnRowReorderListener>() {
            @Override
            public void accept(OnRowReorderListener listener) {
                listener.onRowReorderStarted(startRow, gridView);
            }
        });
    }

    /**
     * Unregisters the {@link OnRowReorderListener} from this {@link RowReorderDetector}.
     * @param listener The {@link OnRowReorderListener} to remove.
     */
    public void removeOnRowReorderListener(OnRowReorderListener listener) {
        listeners.remove(listener);
    }


}
