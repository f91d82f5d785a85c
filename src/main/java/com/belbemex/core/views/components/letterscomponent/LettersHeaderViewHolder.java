/*
 * Wraps a header layout for the grid and passes title, style, height, filter and sort settings
 * through to it. It also manages the text watcher on the layout's search box. LettersColumnSpec
 * binds it and calls these package-level methods.
 */
package com.belbemex.core.views.components.letterscomponent;


import com.belbemex.core.R;
import android.content.Context;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.models.components.letterscomponent.HeaderStyle;
import com.rentavan.grids.core.ItemViewHolderCreator;

import unnamed.ColumnDataType;

public class LettersHeaderViewHolder extends RecyclerView.ViewHolder {

    private LettersHeaderLayout layout;
    private TextWatcher textWatcher;
    private EditText searchEdit;

    LettersHeaderViewHolder(LettersHeaderLayout layout) {
        super(layout);
        this.layout = layout;
        // Cached once; the same search box receives every watcher this holder is given.
        searchEdit = layout.getSearchEditText();

    }

    void setSearchEnabled(boolean enabled) {
        layout.setSearchContainerVisible(enabled);
    }

    void resetSearch() {
        layout.showHeaderIcon();
    }

    void configureFilter(boolean filterable, ColumnDataType type) {
        layout.setSearchMode(filterable, type);
    }

    void setHeaderHeight(int headerHeight) {
        layout.setHeaderHeight(headerHeight);
    }

    void setHeaderStyle(HeaderStyle headerStyle) {
        layout.setHeaderStyle(headerStyle);
    }

    void setHeaderTitle(CharSequence sequence) {
        layout.getHeaderTitle().setText(sequence);
    }

    /**
     * Builds holders for the header view type, which matches the type LettersColumnSpec reports
     * for its header, so the grid uses this creator for header cells.
     */
    public static class Creator implements ItemViewHolderCreator {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
            Context context = viewGroup.getContext();
            LettersHeaderLayout headerLayout = new LettersHeaderLayout(context);
            return new LettersHeaderViewHolder(headerLayout);
        }

        @Override
        public int getItemViewType() {
            return R.id.lettersHeaderCell;
        }
    }

    void clearSearch() {
        layout.applyHeaderPadding();
    }

    void configureSort(boolean sortable, LettersColumnSpec.HeaderTitleListener binder) {
        layout.setHeaderClickable(sortable, binder);
    }

    /**
     * Removes the previous watcher before adding the new one, so rebinding never leaves two
     * watchers reporting the same edit; a null argument just removes the old one.
     */
    void setTextWatcher(TextWatcher textWatcher) {
        if (this.textWatcher != null) {
            searchEdit.removeTextChangedListener(this.textWatcher);
        }
        if (textWatcher != null) {
            searchEdit.addTextChangedListener(textWatcher);
        }
        this.textWatcher = textWatcher;
    }
}
