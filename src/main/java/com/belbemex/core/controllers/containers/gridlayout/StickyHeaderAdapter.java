/*
 * Contract that a RecyclerView adapter fulfils so StickyHeaderDecoration can group positions by
 * header id and create and bind header holders.
 */
package com.belbemex.core.controllers.containers.gridlayout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder>  {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
