package com.rentavan.grids.supplement;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * {@link ItemDragDetector} provides functionality for basic drag operations.
 */
public class ItemDragDetector implements RecyclerView.OnItemTouchListener {

    /**
     * {@link OnItemDragListener} provides callbacks for the drag interaction state.
     */
    public interface OnItemDragListener {

        /**
         * Called when the drag completes.
         *
         * @param itemDragDetector The {@link ItemDragDetector} that notifies this listener.
         * @param x The X coordinate of the current drag position.
         * @param y The Y coordinate of the current drag position.
         * @param gridView The {@link GridRecyclerView} on which the drag operation takes place.
         */
        void onItemReleaseDrag(ItemDragDetector itemDragDetector, float x, float y, GridRecyclerView gridView);

        /**
         * Called when a drag operation starts.
         *
         * @param itemDragDetector The {@link ItemDragDetector} that notifies this listener.
         * @param x The X coordinate of the current drag position.
         * @param y The Y coordinate of the current drag position.
         * @param gridView The {@link GridRecyclerView} on which the drag operation takes place.
         */
        void onItemStartDrag(ItemDragDetector itemDragDetector, float x, float y, GridRecyclerView gridView);

        /**
         * Called when a drag operation is in progress.
         *
         * @param itemDragDetector The {@link ItemDragDetector} that notifies this listener.
         * @param x The X coordinate of the current drag position.
         * @param y The Y coordinate of the current drag position.
         * @param gridView The {@link GridRecyclerView} on which the drag operation takes place.
         */
        void onItemDrag(ItemDragDetector itemDragDetector, float x, float y, GridRecyclerView gridView);
    }

    // Runnable posted on a down event that starts the drag once the long press timeout elapses.
    private class LongPressRunnable implements Runnable {

        /**
         * Holds the grid view from the down event, so onItemStartDrag reports the view in which
         * the long press began.
         */
        private GridRecyclerView gridView;

        LongPressRunnable(GridRecyclerView gridView) {
            this.gridView = gridView;
        }

        @Override
        public void run() {
            // Once this is true, onInterceptTouchEvent claims the gesture on the next event and
            // routes every event to onTouchEvent.
            dragging = true;
            listeners.forEachItem(new ObserverList.Consumer<OnItemDragListener>() {
                @Override
                public void accept(OnItemDragListener listener) {
                    // Reports the down coordinates rather than a later position, because the
                    // finger has stayed within touch slop.
                    listener.onItemStartDrag(ItemDragDetector.this, downX, downY, gridView);
                }
            });
        }
    }

    private final ObserverList<OnItemDragListener> listeners = new ObserverList<>();

    private int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the detector must be built
     * on a thread with a Looper, and the long press runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable pendingLongPress;
    private ChildViewFinder childViewFinder;

    /**
     * Constructs an {@link ItemDragDetector} in the specified {@link Context}.
     * @param context The {@link Context} where this will be used.
     */
    public ItemDragDetector(Context context) {
        // Touch slop is in pixels, already scaled for screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void reset() {
        handler.removeCallbacks(pendingLongPress);
        downX = 0.0f;
        downY = 0.0f;
        dragging = false;
        pendingLongPress = null;
    }

    /**
     * Register a {@link OnItemDragListener} with this {@link ItemDragDetector}.
     * @param listener The {@link OnItemDragListener} object to add.
     */
    public final void addOnItemDragListener(OnItemDragListener listener) {
        // Null is rejected here so forEachItem never hands a null listener to a callback.
        if (listener == null) {
            throw new IllegalArgumentException("Cannot add a null " + OnItemDragListener.class.getSimpleName());
        }
        listeners.add(listener);
    }

    /**
     * Gets the position of the item under the given point.
     * @param parent {@link RecyclerView} that this drag occurs in.
     * @param x The X coordinate of the touched point.
     * @param y The Y coordinate of the touched point.
     * @return The item position. Returns {@link RecyclerView#NO_POSITION} if there
     * is no valid position at this point.
     */
    public final int getItemPosition(RecyclerView parent, float x, float y) {
        if (childViewFinder == null) {
            return RecyclerView.NO_POSITION;
        }
        // The cast requires parent to be a GridRecyclerView, or a ClassCastException is thrown.
        View view = childViewFinder.findChildViewUnder((GridRecyclerView) parent, x, y);
        if (view == null) {
            return RecyclerView.NO_POSITION;
        }
        // getAdapterPosition can itself return NO_POSITION, for example while adapter updates are
        // pending.
        return parent.getChildViewHolder(view).getAdapterPosition();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // not implemented but required by the RecyclerView class
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent event) {
        // RecyclerView does not pass the event that triggers interception to onTouchEvent, so it
        // is forwarded here to be handled as a drag step.
        if (dragging) {
            onTouchEvent(parent, event);
            return true;
        }
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference point for the slop check and the start of the
                // drag.
                downX = event.getX();
                downY = event.getY();
                pendingLongPress = new LongPressRunnable((GridRecyclerView) parent);
                handler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving beyond slop on either axis cancels the pending long press, so the gesture
                // stays a normal scroll and no drag starts.
                if (!isWithinTouchSlop(event)) {
                    handler.removeCallbacks(pendingLongPress);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel or up before the timeout clears the pending long press and the down
                // state, so no drag starts.
                reset();
                break;
            case MotionEvent.ACTION_UP:
                reset();
                break;
        }
        // Stays false until the long press runnable has run. The runnable does not intercept by
        // itself; the next event after it does.
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView parent, final MotionEvent event) {
        final int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_MOVE:
                listeners.forEachItem(new ObserverList.Consumer<OnItemDragListener>() {
                    @Override
                    public void accept(OnItemDragListener listener) {
                        listener.onItemDrag(ItemDragDetector.this, event.getX(), event.getY(),
                                (GridRecyclerView) parent);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listeners.forEachItem(new ObserverList.Consumer<OnItemDragListener>() {
                    @Override
                    public void accept(OnItemDragListener listener) {
                        listener.onItemReleaseDrag(ItemDragDetector.this, event.getX(), event.getY(),
                                (GridRecyclerView) parent);
                    }
                });
                // Cleared only after every listener has seen the release. The next event then goes
                // through the normal intercept switch again.
                dragging = false;
                break;
        }
    }

    /**
     * Unregister the {@link OnItemDragListener} from this {@link ItemDragDetector}.
     * @param listener The {@link OnItemDragListener} object to be removed.
     */
    public final void removeOnItemDragListener(OnItemDragListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the {@link ChildViewFinder} for this {@link ItemDragDetector}.
     * @param childViewFinder {@link ChildViewFinder} object to register.
     */
    public final void setChildViewFinder(ChildViewFinder childViewFinder) {
        this.childViewFinder = childViewFinder;
    }

    /**
     * Checks each axis on its own, so the allowed region is a square, with the edge counted as
     * inside. With a slop of 8, a move of (8, 8) stays within it and (9, 0) does not.
     */
    private boolean isWithinTouchSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) <= touchSlop
                && Math.abs(event.getY() - downY) <= touchSlop;
    }
}
