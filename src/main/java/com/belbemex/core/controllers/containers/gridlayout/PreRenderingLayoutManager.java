/*
 * Makes the RecyclerView lay out a fixed extra space ahead before the first scroll and while
 * scrolling down, and only the default amount while scrolling up. Each return to the idle scroll
 * state is reported to an optional listener. The direction is recorded on every vertical scroll
 * step before the base class moves the content.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.helpers.threading.ResultListener;

/**
 * {@link LinearLayoutManager} that lays out extra space ahead while scrolling down, so items are rendered before they become visible.
 */

public class PreRenderingLayoutManager extends LinearLayoutManager {
    /**
     * Set from the sign of the latest vertical scroll step; a zero step counts as up.
     */
    private boolean scrollingUp;
    /**
     * Any non-positive value, including this initial -1, selects the 600-pixel default.
     */
    private int preRenderHeight = -1;
    private ResultListener<Void> scrollStateListener;

    public PreRenderingLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (scrollingUp) {
            return super.getExtraLayoutSpace(state);
        }
        int renderHeight;
        if (preRenderHeight > 0) {
            renderHeight = preRenderHeight;
        } else {//default to 600 if no height is set
            renderHeight = 600;
        }
        return renderHeight;
    }

    public void setPreRenderHeight(int preRenderHeight) {
        this.preRenderHeight = preRenderHeight;
    }

    public void setScrollStateListener(ResultListener<Void> scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The listener receives null, only as a signal that scrolling stopped.
        if (state == RecyclerView.SCROLL_STATE_IDLE && scrollStateListener != null) {
            scrollStateListener.onResult(null);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before calling super so the layout done during this scroll already sees the new
        // direction.
        scrollingUp = dy <= 0;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

}
