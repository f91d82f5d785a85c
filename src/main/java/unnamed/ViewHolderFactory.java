package unnamed;

import android.view.View;

/**
 * Makes the row holders of a SimpleListAdapter.
 */
public interface ViewHolderFactory<T extends AdapterItem> {

    BaseViewHolder<T> create(View parent, int viewType);
}
