package com.rentavan.grids.supplement;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.core.GridRecyclerView;

/**
 * Provides detection of input events such as a single tap
 * and dispatches a {@link ItemSingleTapDetector.Callback} with the {@link RecyclerView.ViewHolder}
 * that is contained at the tapped location.
 */
public final class ItemSingleTapDetector implements RecyclerView.OnItemTouchListener {

    /**
     * A {@link ItemSingleTapDetector.Callback} used to dispatch calls to its parent class.
     */
    public interface Callback {

        /**
         * Called when a single tap has been detected on a {@link RecyclerView.ViewHolder}.
         * @param viewHolder The {@link RecyclerView.ViewHolder} that has been tapped.
         * @param position The position of the {@link RecyclerView.ViewHolder} that has been tapped.
         */
        void onItemSingleTap(RecyclerView.ViewHolder viewHolder, int position);
    }

    private final GestureDetector gestureDetector;
    private ChildViewFinder childViewFinder;
    private Callback callback;
    private GridRecyclerView gridView;

    /**
     * The constructor for an {@link ItemSingleTapDetector}
     * @param context The {@link Context} within which this {@link ItemSingleTapDetector} instance will be used.
     */
    public ItemSingleTapDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Fires only for a tap that did not move beyond the gesture detector's slop.
                // Scrolls and flings are ignored.
                dispatchSingleTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // With long press disabled, a held press still ends in onSingleTapUp instead of being
        // taken as a long press, so slow taps are dispatched too.
        gestureDetector.setIsLongpressEnabled(false);
    }

    private void dispatchSingleTap(MotionEvent event) {
        // Without a finder, or with no child under the touch, the tap is dropped silently.
        if (childViewFinder == null) {
            return;
        }

        View view = childViewFinder.findChildViewUnder(gridView, event.getX(), event.getY());

        if (view == null) {
            return;
        }

        if (callback != null) {
            RecyclerView.ViewHolder viewHolder = gridView.getChildViewHolder(view);
            // position can be NO_POSITION while adapter updates are pending, and it is passed to
            // the callback as is.
            int position = viewHolder.getAdapterPosition();
            callback.onItemSingleTap(viewHolder, position);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // not implemented but required by the RecyclerView class
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Stored on each event because dispatchSingleTap runs synchronously from the call below
        // and reads it. The cast requires a GridRecyclerView.
        gridView = (GridRecyclerView) recyclerView;
        gestureDetector.onTouchEvent(motionEvent);
        // Never claims the gesture. Taps are observed passively, so the grid still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // not implemented but required by the RecyclerView class
    }

    /**
     * Assigns a {@link Callback} for this {@link ItemSingleTapDetector}.
     * @param callback {@link Callback} callback.
     */
    public void setCallback(Callback callback) {
        // Null is allowed and turns tap dispatch off.
        this.callback = callback;
    }

    /**
     * Sets {@link ChildViewFinder} for this {@link ItemSingleTapDetector}.
     * @param childViewFinder {@link ChildViewFinder} object.
     */
    public final void setChildViewFinder(ChildViewFinder childViewFinder) {
        this.childViewFinder = childViewFinder;
    }
}
