package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row holding the item it shows. bind(item) stores the item and calls bind() to show it.
 */
public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public M item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public final void bind(M item) {
        this.item = item;
        bind();
    }

    /** Shows item in the row's views. */
    public abstract void bind();
}
