/*
 * Holds one letters row cell, caching its layout and text view, and forwards row text, index,
 * style, letter listener and selection clearing to that layout.
 */
package com.belbemex.core.views.components.letterscomponent;


import com.belbemex.core.R;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.models.components.letterscomponent.RowsStyle;
import com.rentavan.grids.core.ItemViewHolderCreator;

import unnamed.LetterSelectListener;

public class LettersRowViewHolder extends RecyclerView.ViewHolder {

    private LettersRowCellLayout cellLayout;
    private TextView textView;

    public LettersRowViewHolder(LettersRowCellLayout itemView) {
        super(itemView);
        this.cellLayout = itemView;
        textView = cellLayout.getTextView();
    }

    /**
     * Exposed so the column can set the zebra background directly on the cell.
     */
    public LettersRowCellLayout getCellLayout() {
        return cellLayout;
    }

    /**
     * Creates holders for the row view type that LettersColumnSpec returns for every position, so
     * all row cells of that column go through this creator.
     */
    public static class Creator implements ItemViewHolderCreator {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup) {
            Context context = viewGroup.getContext();
            LettersRowCellLayout cellLayout = new LettersRowCellLayout(context);
            return new LettersRowViewHolder(cellLayout);
        }

        @Override
        public int getItemViewType() {
            return R.id.lettersRowCell;
        }
    }

    public void setRowStyle(RowsStyle rowsStyle) {
        cellLayout.setRowStyle(rowsStyle);
    }

    public void setLetterListener(LetterSelectListener letterListener) {
        cellLayout.setOnLetterSelectedListener(letterListener);
    }

    public void setRowText(CharSequence sequence) {
        textView.setText(sequence);
    }

    public void setRowIndex(int i) {
        cellLayout.setRowIndex(i);
    }

    /**
     * Delegates to the cell's padding reset; LettersColumnSpec calls it to clear a row.
     */
    public void clearSelection() {
        cellLayout.applyPadding();
    }
}
