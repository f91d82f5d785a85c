/*
 * Holds a single TextView per grid cell, and its Creator builds that TextView for the
 * R.id.sg_text_view view type, which TextColumnSpec reports for its rows. The new view gets the
 * theme's item background, text appearance and gravity, so it looks like a default row even before
 * a column binds its own style onto it.
 */
package com.rentavan.grids.supplement;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.grids.R;
import com.rentavan.grids.core.ItemViewHolderCreator;

public final class TextViewHolder extends RecyclerView.ViewHolder {

    public final TextView textView;

    /**
     * Package-private, so code outside this package gets holders through Creator.
     */
    TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }

    public static class Creator implements ItemViewHolderCreator {

        @Override
        public int getItemViewType() {
            return R.id.sg_text_view;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            TypedArray themeArray = context.obtainStyledAttributes(R.styleable.ShinobiGridTheme);
            final TextView textView = new TextView(context);
            textView.setBackgroundColor(themeArray.getColor(R.styleable.ShinobiGridTheme_sg_itemBackgroundColor, 0));
            textView.setTextAppearance(context, themeArray.getResourceId(
                    R.styleable.ShinobiGridTheme_sg_itemTextAppearance,
                    R.style.ShinobiGridTheme_Light_ItemTextAppearance));
            textView.setGravity(readGravityStyle(context, themeArray));
            // Recycled only after the gravity lookup, which still reads from the theme array.
            themeArray.recycle();

            return new TextViewHolder(textView);
        }

        /**
         * Follows the item gravity attribute to its style resource and reads android:gravity
         * there; returns 0 when either is missing.
         */
        private int readGravityStyle(Context context, TypedArray themeArray) {
            int style = 0;
            int resourceId = themeArray.getResourceId(R.styleable.ShinobiGridTheme_sg_itemGravityStyle, 0);
            if (resourceId != 0) {
                TypedArray arr = context.obtainStyledAttributes(resourceId, new int[]{android.R.attr.gravity});
                style = arr.getInt(0, 0);
                arr.recycle();
            }

            return style;
        }
    }
}
