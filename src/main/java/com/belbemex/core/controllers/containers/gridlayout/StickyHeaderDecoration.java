package com.belbemex.core.controllers.containers.gridlayout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each run of equal item ids and keeps the top group's
 * header pinned. The layout manager must be a LinearLayoutManager.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;

    /**
     * Keyed by item id, so all items of a group reuse one header holder.
     */
    private Map<Long, RecyclerView.ViewHolder> headerCache;

    /**
     * When set, headers reserve no space above items and are drawn over them.
     */
    private boolean noHeight;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean noHeight) {
        this.adapter = adapter;
        headerCache = new HashMap<>();
        this.noHeight = noHeight;
    }

    // gets the header view and create it via adapter if needed
    private RecyclerView.ViewHolder getHeaderView(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder headerHolder = headerCache.containsKey(key) ? headerCache.get(key) : null;
        if (headerHolder == null) {
            headerHolder = adapter.onCreateHeaderViewHolder(parent);
            View header = headerHolder.itemView;
            adapter.onBindHeaderViewHolder(headerHolder, position);

            // measure & layout the header
            int widthSpec, heightSpec;

            // specify widthSpec
            if (parent.getWidth() > 0) {
                int measureSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                widthSpec = ViewGroup.getChildMeasureSpec(measureSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            } else {
                // A spec of 0 is UNSPECIFIED with size 0, so the header picks its own width before
                // the parent has been laid out.
                widthSpec = 0;
            }

            // specify heightSpec
            if (parent.getHeight() > 0) {
                // UNSPECIFIED lets the header take its wanted height instead of being capped by
                // the parent's.
                int measureSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = ViewGroup.getChildMeasureSpec(measureSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            } else {
                heightSpec = 0;
            }

            header.measure(widthSpec, heightSpec);

            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Only headers with a measured width and a minimum height are cached. Others are
            // created, bound and measured again on every call.
            if (header.getMeasuredWidth() > 0 && header.getMinimumHeight() > 0) {
                headerCache.put(key, headerHolder);
            }
        }
        return headerHolder;
    }

    private int getHeaderHeight(View header) {
        return noHeight ? 0 : header.getMeasuredHeight();
    }

    // this will translate the header (so that it is like sticky)
    private int getHeaderOffset(RecyclerView parent, View view, View header, int adapterPos, int layoutPos) {
        // Places the header just above its item: an item at y=100 with a 40px header gives 60.
        int offset = (int) view.getY() - getHeaderHeight(header);
        // For the first laid-out child the header is clamped to the top, unless the next group's
        // header pushes it up.
        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            final long currentId = adapter.getHeaderId(adapterPos);
            // find next view with different id of top item and push up
            for (int i = 1; i < count; i++) {
                int adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPosHere != RecyclerView.NO_POSITION && adapter.getHeaderId(adapterPosHere) != currentId) {
                    View next = parent.getChildAt(i);
                    // This goes negative once the next group's item comes within both headers'
                    // heights of the top. With 40px headers and the next item at y=60, 60 - 80 =
                    // -20 shifts this header 20px up.
                    int offsetNext = (int) next.getY() - (getHeaderHeight(header) + getHeaderView(parent, adapterPosHere).itemView.getHeight());
                    if (offsetNext < 0) {
                        return offsetNext;
                    }
                    break;
                }
            }
            offset = Math.max(0, offset);
        }
        return offset;
    }

    // is given adapter position a header position
    private boolean isHeaderPosition(int position) {
        if (position == 0) {
            return true;
        } else {
            return adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
        }
    }

    // clear the header view cache. Headers will be recreated
    public void clearCache() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPos = parent.getChildAdapterPosition(view);
        // check if there is a margin above the view
        int margin = 0;
        // Only the first item of a group reserves room for the header.
        if (adapterPos != RecyclerView.NO_POSITION && isHeaderPosition(adapterPos)) {
            // if this is a header view, create a header view and measure it
            RecyclerView.ViewHolder header = getHeaderView(parent, adapterPos);

            // make sure the margin above the header is taken care of
            margin += getHeaderHeight(header.itemView);
        }

        outRect.set(0, margin, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int firstCompletelyVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItem < 0) {
            firstVisibleItem = 0;
        }
        if (firstCompletelyVisibleItem < 0) firstCompletelyVisibleItem = 0;
        // the first visible child always gets a header drawn, even if it is not a header position
        boolean headerDrawn = false;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final int adapterPos = parent.getChildAdapterPosition(child);
            if (adapterPos == RecyclerView.NO_POSITION || adapterPos < firstVisibleItem) {
                continue;
            }

            boolean isHeader = isHeaderPosition(adapterPos);
            if (!headerDrawn || isHeader) {
                headerDrawn = true;
                RecyclerView.ViewHolder header = getHeaderView(parent, adapterPos);
                View headerView = header.itemView;
                // save and restore keep this header's translation from shifting the headers drawn
                // after it.
                c.save();

                // translate to correct position
                final int left = child.getLeft();

                // 解决header无法平滑顶替
                boolean handle = adapterPos == firstVisibleItem;
                // The first visible item's header is pinned at 0, unless the next item starts
                // another group and this item is not completely visible. In that case it follows the
                // push-up offset.
                if (adapterPos + 1 < linearLayoutManager.getItemCount() && isHeaderPosition(adapterPos + 1)
                        && firstCompletelyVisibleItem != adapterPos) {
                    handle = false;
                }
                final int offset;
                if (handle) {
                    offset = 0;
                } else {
                    int headerOffset = getHeaderOffset(parent, child, headerView, adapterPos, i);
                    // A non-header child drawn as the sticky header may only move up, never below
                    // the top.
                    offset = !isHeader && headerOffset > 0 ? 0 : headerOffset;
                }
                c.translate(left, offset);
                headerView.setTranslationX(left);
                headerView.setTranslationY(offset);
                headerView.draw(c);

                c.restore();
            }
        }
    }
}
