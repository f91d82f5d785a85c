package com.rentavan.grids.supplement;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.ItemViewHolderCreator;

/**
 * The default view holder that backs a {@link TextView} used to populate the header.
 */
public final class HeaderTextViewHolder extends RecyclerView.ViewHolder {

  /**
   * The default implementation of the {@link ItemViewHolderCreator} interface which is used to
   * create {@link HeaderTextViewHolder} instances for a {@link RecyclerView} in the header of a
   * {@link ShinobiGridView}.
   */
  public static class Creator implements ItemViewHolderCreator {

    /**
     * Reads gravity from a style the theme points to, not from the theme itself. Returns 0 when
     * the theme names no style.
     */
    private int getGravity(Context context, TypedArray typedArray) {
      int itemGravityStyleIndex =
          R.styleable.ShinobiGridTheme_sg_headerItemGravityStyle;
      int defaultGravity = 0;
      final int gravityStyle =
          typedArray.getResourceId(itemGravityStyleIndex, defaultGravity);

      if (gravityStyle == 0) {
        // Gravity is not set.
        return defaultGravity;
      }

      // Unpack the gravity value from the gravity style.
      TypedArray gravityTypedArray = context.obtainStyledAttributes(gravityStyle,
          new int[]{android.R.attr.gravity});

      int gravity = gravityTypedArray.getInt(0, defaultGravity);
      // Recycles only the array obtained here; the caller's typedArray stays open.
      gravityTypedArray.recycle();
      return gravity;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
      Context context = parent.getContext();
      // Resolved from the context's theme. It is recycled only after every value, including
      // gravity, has been read.
      TypedArray typedArray = context.obtainStyledAttributes(R.styleable.ShinobiGridTheme);

      TextView itemView =
          new TextView(context);
      itemView.setBackgroundColor(
          typedArray.getColor(R.styleable.ShinobiGridTheme_sg_headerItemBackgroundColor, 0));
      itemView.setTextAppearance(
          context,
          typedArray.getResourceId(
              R.styleable.ShinobiGridTheme_sg_headerItemTextAppearance,
              R.style.ShinobiGridTheme_Light_HeaderItemTextAppearance));
      // Must run before typedArray.recycle() below, because getGravity reads from it.
      itemView.setGravity(getGravity(context, typedArray));
      typedArray.recycle();

      return new HeaderTextViewHolder(itemView);
    }

    @Override
    public int getItemViewType() {
      // A resource id serves as the view type, so it cannot clash with other view types declared
      // as ids.
      return R.id.sg_header_text_view;
    }
  }

  public final TextView headerTextView;

  HeaderTextViewHolder(TextView textView) {
    super(textView);
    headerTextView = textView;
  }
}
