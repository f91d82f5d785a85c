/*
 * Forwards a swipe-to-refresh gesture to a listener as a selection of the fixed index given at
 * construction.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshTrigger implements SwipeRefreshLayout.OnRefreshListener {
    final IndexListener callback;
    final int index;

    public SwipeRefreshTrigger(IndexListener callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onRefresh() {
        callback.onIndexSelected(index);
    }

    public interface IndexListener {
        void onIndexSelected(int index);
    }
}
