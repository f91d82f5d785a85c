/*
 * Tracks paging for a list of items: the item count, the page size, the current page and the first
 * and last item index on that page. Setters and the count methods only store values. updatePaging
 * then derives the page count and the index range from them, and notifyListeners tells the
 * registered listeners only when it is called.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import java.util.HashSet;

/**
 * Helper class that will handle book-keeping for paging
 *
 */
public class Paginator {

    private int currentPage = 1;
    private int firstIndex;
    /**
     * A firstIndex of 0 and a lastIndex of -1 mean no range has been computed yet, and the peek
     * methods return 0 while first is past last.
     */
    private int lastIndex = -1;
    private int itemCount;
    private int pageSize;
    private int pageCount;
    private boolean exhausted;

    /**
     * Being a set, it registers a listener that is added twice only once.
     */
    private final HashSet<PageListener> listeners = new HashSet<PageListener>();

    public synchronized void addListener(PageListener listener) {
        listeners.add(listener);
    }

    public void decrementItemCount() {
        --itemCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int peekNextLastIndex() {
        if (firstIndex > lastIndex) {
            return 0;
        } else {

            return lastIndex + 1;
        }
    }

    public int peekNextFirstIndex() {
        if (firstIndex > lastIndex) {
            return 0;
        } else {
            return firstIndex + 1;
        }
    }

    public int getPageForIndex(int index) {
        // pageSize stays 0 only until setPageSize is called, because that setter turns 0 or less
        // into 1.
        if (pageSize == 0) {
            return 1;
        }
        // With a page size of 10, index 25 gives 25 / 10 = 2, which is page 3.
        int page = index / getPageSize();
        return page + 1;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void incrementItemCount() {
        ++itemCount;
    }

    public boolean isPageBoundary(int index) {
        // Index 0 counts as a boundary, as do 10 and 20 when the page size is 10.
        return getPageSize() > 0 && index % getPageSize() == 0;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setPageSize(int pageSize) {
        if (pageSize <= 0) {
            // prevent division by 0
            this.pageSize = 1;
        } else {
            this.pageSize = pageSize;
        }
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void notifyListeners() {
        // HashSet gives no order, so listeners must not depend on being called in sequence.
        for (PageListener listener : listeners) {
            listener.onPageChanged();
        }
    }

    public boolean updatePaging() {
        if (itemCount > 0) {

            // This rounds up: 25 items with a page size of 10 give floor(24 / 10) + 1 = 3 pages.
            pageCount = (int) (Math.floor((1.0 * (itemCount - 1)) / pageSize) + 1);

            if (currentPage > pageCount) {
                currentPage = pageCount;
            } else if (currentPage < 1) {
                currentPage = 1;
            }

            firstIndex = (currentPage - 1) * pageSize;
            // On page 2 of 3 that gives 10 to 19, and on the last page it gives 20 to 24.
            if (currentPage != pageCount) {
                lastIndex = currentPage * pageSize - 1;
            } else {
                lastIndex = itemCount - 1;
            }
            // make sure the ranges do not go out of bounds
            if (lastIndex >= itemCount) {
                lastIndex = itemCount - 1;
            }
            // cancel exhaustion
            if (exhausted) {
                exhausted = false;
            }
        } else {
            // A count of 0 or less returns false and leaves the old indices and page count as they
            // were.
            exhausted = true;
        }

        return !exhausted;
    }

    /**
     * Callback interface for page change updates
     *
     */
    public interface PageListener {
        void onPageChanged();
    }
}
