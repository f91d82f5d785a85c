/*
 * build puts a new SimpleListAdapter, a LinearLayoutManager and a swipe-only ItemTouchHelper on
 * the given RecyclerView and returns the adapter. The three callbacks are read from their fields
 * only when a swipe or undo happens, so setting them after build still takes effect, and any of
 * them may be left null. Swipes and undos edit the adapter's dataSet list directly and notify the
 * exact position.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Sets up a RecyclerView list whose rows can be swiped away. A swiped row leaves the list at once
 * (onItemRemoved) and a snackbar offers to undo it (onItemRestored puts it back where it was);
 * onListChanged follows either.
 */
public class AdapterBuilder<T extends AdapterItem> {

    private final RecyclerView recyclerView;
    private final ViewHolderFactory<T> factory;
    private ItemAction<T, Void> onItemRemoved;
    private ItemAction<T, Void> onItemRestored;
    private ItemAction<T, Void> onListChanged;

    public AdapterBuilder(RecyclerView recyclerView, ViewHolderFactory<T> factory) {
        this.recyclerView = recyclerView;
        this.factory = factory;
    }

    public void setOnItemRemoved(ItemAction<T, Void> onItemRemoved) {
        this.onItemRemoved = onItemRemoved;
    }

    public void setOnItemRestored(ItemAction<T, Void> onItemRestored) {
        this.onItemRestored = onItemRestored;
    }

    public void setOnListChanged(ItemAction<T, Void> onListChanged) {
        this.onListChanged = onListChanged;
    }

    public SimpleListAdapter<T> build(Context context, List<T> items) {
        final SimpleListAdapter<T> adapter = new SimpleListAdapter<>(factory, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // No drag directions (0) and swipes both left and right, so rows can be swiped but never
        // dragged.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                final BaseViewHolder<T> holder = (BaseViewHolder<T>) viewHolder;
                final int position = holder.getAdapterPosition();
                // A swipe on a holder with no adapter position is ignored, so remove is never
                // called with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The list changes before notifyItemRemoved so the adapter's count already matches
                // when the RecyclerView asks for it.
                final T item = adapter.dataSet.remove(position);
                adapter.notifyItemRemoved(position);
                run(onItemRemoved, holder, item);
                run(onListChanged, holder, item);

                // Each swipe shows its own snackbar, whose Undo restores only the item and
                // position captured for that swipe.
                Snackbar.make(recyclerView, "Removed", Snackbar.LENGTH_LONG)
                        .setAction("Undo", v -> {
                            // Clamps to the current size: a row swiped at position 5, after other
                            // swipes leave 4 rows, comes back at 4 (the end) instead of add
                            // throwing IndexOutOfBoundsException.
                            int at = Math.min(position, adapter.dataSet.size());
                            adapter.dataSet.add(at, item);
                            adapter.notifyItemInserted(at);
                            run(onItemRestored, holder, item);
                            run(onListChanged, holder, item);
                        })
                        .show();
            }
        }).attachToRecyclerView(recyclerView);
        return adapter;
    }

    private void run(ItemAction<T, Void> action, BaseViewHolder<T> holder, T item) {
        if (action != null) {
            action.apply(holder, item);
        }
    }
}
