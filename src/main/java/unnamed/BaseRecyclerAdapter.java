package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, each shown by a BaseViewHolder. Callers change the list through
 * getItems and then notify the adapter.
 */
public abstract class BaseRecyclerAdapter<M, V extends BaseViewHolder<M>> extends RecyclerView.Adapter<V> {

    private final List<M> items = new ArrayList<>();

    public List<M> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        holder.bind(items.get(position));
    }
}
