package com.rentavan.grids.supplement;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.ItemViewHolderCreator;

/**
 * The default view holder that backs a supplementary view used to add "blank space" to the header.
 */
public final class BlankColumnHeaderViewHolder extends RecyclerView.ViewHolder {

  BlankColumnHeaderViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * The default implementation of the {@link ItemViewHolderCreator} interface which is used to
   * create {@link BlankColumnHeaderViewHolder} instances for a {@link RecyclerView} in the header
   * of a {@link ShinobiGridView}.
   */
  public static class Creator implements ItemViewHolderCreator {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
      // A plain View with no content; it only fills a slot in the header with blank space.
      return new BlankColumnHeaderViewHolder(new View(parent.getContext()));
    }

    @Override
    public int getItemViewType() {
      // A resource id serves as the view type, so it stays distinct from the other view types
      // declared as ids.
      return R.id.sg_blank_column_header_view;
    }
  }

}
