/*
 * Hosts a header grid, a row grid and a placeholder text from one layout, and hands each grid to
 * its callback. Callbacks may be set before or after the view exists. If the grid is already
 * there, the setter attaches it at once. Otherwise onViewCreated attaches any callback set
 * earlier.
 */
package com.belbemex.core.views.components.letterscomponent;


import com.belbemex.core.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentavan.grids.core.ShinobiGridView;

public class LettersGridFragment extends Fragment {
    private ShinobiGridView headerGrid, rowGrid;
    private LettersGridCallback headerCallback, rowCallback;
    private TextView placeholderView;

    public LettersGridFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater inflaterObject = LayoutInflater.from(getContext());
        View result = inflaterObject.inflate(R.layout.lettersGridFragment, container, false);
        headerGrid = result.findViewById(R.id.headerGrid);
        rowGrid = result.findViewById(R.id.rowGrid);
        placeholderView = result.findViewById(R.id.emptyText);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (headerCallback != null) {
            headerCallback.attachHeaderGrid(headerGrid);
        }
        if (rowCallback != null) {
            rowCallback.attachRowGrid(rowGrid);
        }
    }

    public void setHeaderCallback(LettersGridCallback callback) {
        this.headerCallback = callback;
        if (headerGrid != null && headerCallback != null) {
            headerCallback.attachHeaderGrid(headerGrid);
        }
    }

    public void setRowCallback(LettersGridCallback callback) {
        this.rowCallback = callback;
        if (rowGrid != null && rowCallback != null) {
            rowCallback.attachRowGrid(rowGrid);
        }
    }

    /**
     * Removes the header grid from its parent and drops the reference, so a later
     * setHeaderCallback no longer attaches it.
     */
    public void detachHeaderGrid() {
        if (headerGrid != null) {
            ViewGroup parent = (ViewGroup) headerGrid.getParent();
            parent.removeView(headerGrid);
            headerGrid = null;
        }
    }

    /**
     * Needs the view to exist; it pushes the placeholder down by the row grid's default header
     * height so it sits below the header row.
     */
    public void applyHeaderMargin() {
        int headerHeight = rowGrid.getDefaultHeaderHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) placeholderView.getLayoutParams();
        layoutParams.topMargin = headerHeight;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden placeholder takes no layout space.
     */
    public void setPlaceholderVisible(boolean visible) {
        placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
