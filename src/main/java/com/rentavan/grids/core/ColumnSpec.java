/*
 * Defines what a column implementation supplies: it receives its callback through initialize,
 * gives a width, view types and bindings for header and item cells, and saves or restores its
 * state through Parcelables.
 */
package com.rentavan.grids.core;

import android.content.Context;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

public interface ColumnSpec {
  void initialize(Column.Callback columnCallbackImpl);

  Integer getWidth();

  boolean hasHeader();
  int getHeaderItemViewType();
  void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder);

  int getItemViewType(int position);
  void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

  void onColumnAdded(Context context);

  Parcelable createParcelable();
  void saveState(Parcelable state);
  void restoreState(Parcelable state);
}
