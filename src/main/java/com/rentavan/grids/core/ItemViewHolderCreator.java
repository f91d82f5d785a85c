/*
 * Pairs a view type id with a factory that builds that type's ViewHolder under a parent.
 */
package com.rentavan.grids.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemViewHolderCreator {
    int getItemViewType();
    RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);
}
