/*
 * Wraps a ColumnSpec so that grid-level state can filter what the spec sees. A visibility checker
 * swaps hidden cells to the R.id.sg_hidden_item_view type and skips their binding, and a selection
 * checker answers selection queries. The column gets its index and the column count from a
 * ColumnMetrics manager and forwards data-set change notices to a DataSetChangeListener. Each of
 * these collaborators arrives through a package-private setter and may still be null.
 */
package com.rentavan.grids.core;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;

public final class Column {

  public interface Callback {
    int getColumnCount();
    int getColumnIndex();
    boolean isHeaderItemSelected();
    boolean isHeaderItemVisible();
    boolean isItemSelected(int position);
    boolean isItemVisible(int position);
    void notifyDataSetChanged();
  }

  private final ColumnSpec spec;
  private ColumnMetrics manager;
  private DataSetChangeListener adapter;
  private SelectionChecker selectionState;
  private VisibilityChecker visibilityState;

  private Column(ColumnSpec spec) {
    this.spec = spec;
  }

  /**
   * The spec receives its callback inside create, so initialize runs before any manager, adapter
   * or checker has been set on the column.
   */
  public static Column create(ColumnSpec spec) {
    Column column = new Column(spec);
    spec.initialize(new ColumnCallbackAdapter(column));
    return column;
  }

  void setManager(ColumnMetrics manager) {
    this.manager = manager;
  }

  /**
   * Returns -1 until a manager is set, the same sentinel that getIndex uses.
   */
  int getColumnCount() {
    return manager == null ? -1 : manager.getColumnCount();
  }

  public ColumnSpec getColumnSpec() {
    return spec;
  }

  /**
   * A hidden header reports the shared hidden type instead of the spec's type. With no visibility
   * checker set, every header counts as visible.
   */
  public int getHeaderItemViewType() {
    if (visibilityState != null && !visibilityState.isHeaderVisible(getIndex())) {
      return R.id.sg_hidden_item_view;
    }

    return spec.getHeaderItemViewType();
  }

  public boolean hasHeader() {
    return spec.hasHeader();
  }

  public int getItemViewType(int position) {
    if (visibilityState != null && !visibilityState.isItemVisible(getIndex(), position)) {
      return R.id.sg_hidden_item_view;
    }

    return spec.getItemViewType(position);
  }

  public int getIndex() {
    return manager == null ? -1 : manager.getColumnStart(this);
  }

  void setSelectionState(SelectionChecker selectionChecker) {
    selectionState = selectionChecker;
  }

  void setVisibilityState(VisibilityChecker checker) {
    visibilityState = checker;
  }

  void setAdapter(DataSetChangeListener adapter) {
    this.adapter = adapter;
  }

  /**
   * Hidden cells are not passed to the spec, which matches the hidden view type chosen for them in
   * the view-type methods.
   */
  public void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder) {
    if (visibilityState == null || visibilityState.isHeaderVisible(getIndex())) {
      spec.onBindHeaderViewHolder(viewHolder);
    }
  }

  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (visibilityState == null || visibilityState.isItemVisible(getIndex(), position)) {
      spec.onBindViewHolder(holder, position);
    }
  }

  void notifyDataSetChanged() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  boolean isHeaderItemVisible() {
    return visibilityState == null || visibilityState.isHeaderVisible(getIndex());
  }

  /**
   * With no selection checker, nothing counts as selected, whereas a missing visibility checker
   * makes everything visible.
   */
  boolean isHeaderItemSelected() {
    return selectionState != null && selectionState.isHeaderSelected(getIndex());
  }

  boolean isItemVisible(int position) {
    return visibilityState == null || visibilityState.isItemVisible(getIndex(), position);
  }

  boolean isItemSelected(final int position) {
    return selectionState != null && selectionState.isItemSelected(getIndex(), position);
  }

  void onColumnAdded(Context context) {
    spec.onColumnAdded(context);
  }

}
