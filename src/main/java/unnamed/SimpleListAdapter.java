package unnamed;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows dataSet in a RecyclerView, one row per entry, with rows from the given factory. Callers
 * change dataSet and then notify the adapter.
 */
public class SimpleListAdapter<T extends AdapterItem> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    public final List<T> dataSet = new ArrayList<>();

    private final ViewHolderFactory<T> factory;

    public SimpleListAdapter(ViewHolderFactory<T> factory, List<T> items) {
        this.factory = factory;
        dataSet.addAll(items);
    }

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return factory.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        holder.bind(dataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
