package com.rentavan.grids.supplement;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.ItemViewHolderCreator;

/**
 * The default view holder that backs a supplementary view used to hide item views in
 * {@link RecyclerView}s in a {@link ShinobiGridView}.
 */
public final class HiddenItemViewHolder extends RecyclerView.ViewHolder {
  /**
   * Holds a plain View with no content that stands in for an item view while it is hidden.
   */
  HiddenItemViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * The default implementation of the {@link ItemViewHolderCreator} interface which is used to
   * create {@link HiddenItemViewHolder} instances for {@link RecyclerView}s in a
   * {@link ShinobiGridView}.
   */
  public static class Creator implements ItemViewHolderCreator {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
      // Add a supplementary item view containing nothing.
      return new HiddenItemViewHolder(new View(parent.getContext()));
    }

    @Override
    public int getItemViewType() {
      // A resource id serves as the view type, keeping hidden slots distinct from the other view
      // types declared as ids.
      return R.id.sg_hidden_item_view;
    }
  }

}
