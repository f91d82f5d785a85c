package com.belbemex.core.views.containers.gridlayout;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbemex.core.controllers.containers.gridlayout.GridBodyController;
import com.belbemex.core.helpers.TouchInterceptingLinearLayout;

/**
 * View of the body of a uiGrid.
 */
public class GridBodyView extends GridLinearView implements View.OnClickListener {

    /**
     * Callbacks for the four page buttons; clicks arrive through onClick of this view.
     */
    public interface PageControlListener {
        void goToFirstPage();

        void goToLastPage();

        void goToNextPage();

        void goToPreviousPage();
    }

    private LinearLayout topButtonsLayout;
    private LinearLayout bottomButtonsLayout;

    private LinearLayout pageControlLayout;
    private TextView sortingLabel;
    private View sortingContainer;
    private FrameLayout filterBannerContainer;
    private Button nextPageButton;
    private Button previousPageButton;
    private Button firstPageButton;
    private Button lastPageButton;
    private TextView pageLabel;

    private TouchInterceptingLinearLayout rowContainer;

    private View addRowView;

    private PageControlListener pageControlListener;

    private GridBodyController controller;

    /**
     * Creates an empty view; the body layout is inflated and the child fields found only in
     * bindController, so every method that touches them needs bindController first.
     */
    public GridBodyView(Context context) {
        super(context);
    }

    private void findViews() {
        filterBannerContainer = (FrameLayout) findViewById(R.id.FILTER_BANNER_CONTAINER);
        sortingLabel = (TextView) findViewById(R.id.SORTING_LABEL);
        sortingContainer = (View) findViewById(R.id.SORTING_CONTAINER);
        topButtonsLayout = (LinearLayout) findViewById(R.id.TOP_BUTTONS_LAYOUT);
        rowContainer = (TouchInterceptingLinearLayout) findViewById(R.id.ROW_CONTAINER);
        bottomButtonsLayout = (LinearLayout) findViewById(R.id.BOTTOM_BUTTONS_LAYOUT);
        pageControlLayout = (LinearLayout) findViewById(R.id.PAGE_CONTROL_LAYOUT);
        firstPageButton = (Button) findViewById(R.id.FIRST_PAGE_BUTTON);
        previousPageButton = (Button) findViewById(R.id.PREVIOUS_PAGE_BUTTON);
        pageLabel = (TextView) findViewById(R.id.PAGE_LABEL);
        nextPageButton = (Button) findViewById(R.id.NEXT_PAGE_BUTTON);
        lastPageButton = (Button) findViewById(R.id.LAST_PAGE_BUTTON);
        // This view handles all four page buttons and tells them apart by identity in onClick.
        firstPageButton.setOnClickListener(this);
        previousPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        lastPageButton.setOnClickListener(this);
    }

    /**
     * Adds row view to the grid.
     *
     * @param rowView View representing row.
     * @param top     If true row is added as first element of row container, else row is added as last element of row container.
     */
    public void addRowView(View rowView, boolean top) {
        // Adding at index 0 reverses order for repeated top adds: adding A then B with top true
        // shows B above A.
        if (top)
            rowContainer.addView(rowView, 0);
        else
            rowContainer.addView(rowView);
    }

    /**
     * Adds view with buttons for adding and deleting rows based on parameters.
     *
     * @param topPosition True if the buttons are in top layout. If false buttons are bottom layout.
     * @param deletable   True if rows can be deleted.
     * @param itemName    Name of row used on buttons.
     */
    @SuppressLint("SetTextI18n")
    public void addAddRowButton(boolean topPosition, boolean deletable, final String itemName) {
        // Only one add-row view per body; later calls are ignored even with other arguments.
        if (addRowView != null)
            return;

        // If topPosition add it to top of the view otherwise to the bottom
        ViewGroup buttonLayout = (topPosition) ? topButtonsLayout : bottomButtonsLayout;

        // With a root given, inflate attaches the layout and returns the root, so addRowView holds
        // buttonLayout itself and the lookups below search inside it.
        this.addRowView = inflate(getContext(), R.layout.ADD_ROW_LAYOUT, buttonLayout);
        final Button addRowButton = (Button) addRowView.findViewById(R.id.ADD_ROW_BUTTON);
        final ToggleButton deleteRowButton = (ToggleButton) addRowView.findViewById(R.id.DELETE_ROW_TOGGLE);

        // Set button text to be Add [subGridName] and Delete [subGridName].
        if (itemName == null || itemName.isEmpty()) {
            addRowButton.setText("Add Item");
            deleteRowButton.setTextOff("Delete Item");
        } else {
            addRowButton.setText("Add " + itemName);
            deleteRowButton.setTextOff("Delete " + itemName);
        }
        deleteRowButton.setChecked(false);

        addRowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking first leaves delete mode; if the grid is deletable the toggle
                // listener calls setRowsCheckable(false) before the row is added.
                deleteRowButton.setChecked(false);
                controller.addRow();
            }
        });
        if (deletable) {
            deleteRowButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The delete toggle decides whether rows are shown as checkable.
                    controller.setRowsCheckable(isChecked);
                }
            });
        } else
            //If the grid is not deletable, then the delete toggle button is not visible.
            deleteRowButton.setVisibility(View.GONE);
    }

    /**
     * Clears the rows from drawing container.
     */
    public void clearRows() {
        rowContainer.removeAllViews();
    }

    /**
     * Binds view to given controller.
     *
     * @param controller Controller that controls this view.
     */
    public void bindController(GridBodyController controller) {
        this.controller = controller;
        // Inflation must come before findViews, which looks up children of the inflated layout.
        inflate(getContext(), R.layout.GRID_BODY, this);
        findViews();
    }

    /**
     * Removes row from drawing container.
     *
     * @param rowView View representing row that needs to be removed.
     */
    public void removeRow(GridRowView rowView) {
        if (rowView != null)
            rowContainer.removeView(rowView);
    }

    /**
     * Enable and disable next and previous button based on current page.
     *
     * @param currentPage  Current page.
     * @param maxPageIndex Last page numbers
     */
    public void updatePageButtons(int currentPage, int maxPageIndex) {
        // The buttons are null until bindController, so this is a no-op before then.
        if (previousPageButton != null && nextPageButton != null) {
            // Pages count from 1, and 0 of 0 means there are no pages. Examples: 1 of 1 disables
            // both, 3 of 5 enables both, 5 of 5 disables only next.
            if (currentPage == 0 && maxPageIndex == 0) {
                previousPageButton.setEnabled(false);
                nextPageButton.setEnabled(false);
            } else if (currentPage == 1) {
                previousPageButton.setEnabled(false);
                if (maxPageIndex == 1)
                    nextPageButton.setEnabled(false);
                else
                    nextPageButton.setEnabled(true);
            } else if (currentPage == maxPageIndex) {
                nextPageButton.setEnabled(false);
                previousPageButton.setEnabled(true);
            } else {
                nextPageButton.setEnabled(true);
                previousPageButton.setEnabled(true);
            }
        }

        // First and last follow the same rules as previous and next.
        if (firstPageButton != null && lastPageButton != null) {
            if (currentPage == 0 && maxPageIndex == 0) {
                firstPageButton.setEnabled(false);
                lastPageButton.setEnabled(false);
            } else if (currentPage == 1) {
                firstPageButton.setEnabled(false);
                if (maxPageIndex == 1)
                    lastPageButton.setEnabled(false);
                else
                    lastPageButton.setEnabled(true);
            } else if (currentPage == maxPageIndex) {
                firstPageButton.setEnabled(true);
                lastPageButton.setEnabled(false);
            } else {
                firstPageButton.setEnabled(true);
                lastPageButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click while no listener is set is ignored.
        if (v == firstPageButton) {
            if (pageControlListener != null)
                pageControlListener.goToFirstPage();
        } else if (v == previousPageButton) {
            if (pageControlListener != null)
                pageControlListener.goToPreviousPage();
        } else if (v == nextPageButton) {
            if (pageControlListener != null)
                pageControlListener.goToNextPage();
        } else if (v == lastPageButton) {
            if (pageControlListener != null)
                pageControlListener.goToLastPage();
        }
    }

    /**
     * Unchecks the delete row toggle button.
     *
     * @param checked ignored; the toggle is always unchecked.
     */
    public void setDeleteRowButtonChecked(boolean checked) {
        if (addRowView != null) {
            // No-op before addAddRowButton; unchecking notifies the toggle listener only if the
            // toggle was checked.
            ToggleButton deleteRowButton = (ToggleButton) addRowView.findViewById(R.id.DELETE_ROW_TOGGLE);
            deleteRowButton.setChecked(false);
        }
    }

    /**
     * Adds filter banner to the grid body view.
     */
    public void setFilterBanner(View bannerLayout) {
        // Each call adds another banner; earlier ones are not removed.
        filterBannerContainer.addView(bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Set interceptRowTouch in rowContainer. If set true it will intercept row touches so it can register the row clicks.
     *
     * @param intercept If true intercept touches inside this layout.
     */
    public void setInterceptRowTouches(boolean intercept) {
        // While intercepting, touches on rows are taken by the container so it can register row
        // clicks.
        rowContainer.setInterceptTouch(intercept);
    }

    /**
     * Sets the page listener acting on the page controls.
     *
     * @param listener Listener that is called when next or previous buttons are pressed.
     */
    public void setOnPageButtonClickListener(PageControlListener listener) {
        pageControlListener = listener;
    }

    /**
     * Sets the listener that listens to the whole row being clicked.
     *
     * @param listener listener listening to row clicks.
     */
    public void setOnRowClickListener(View.OnClickListener listener) {
        rowContainer.setOnClickListener(listener);
        // Clearing the listener does not reset clickability, so it is turned off here; otherwise
        // the container would keep consuming taps.
        if (listener == null) {
            rowContainer.setClickable(false);
        }
    }

    /**
     * Sets the text that is in the middle of next and previous page buttons. The text is used to show the page number if pagination is used
     *
     * @param text Text to be shown
     */
    public void setPageControlText(String text) {
        pageLabel.setText(text);
    }

    /**
     * Sets the page control layout visible or hidden.
     *
     * @param visible If true the page control layout is visible.
     */
    public void setPageControlVisible(boolean visible) {
        if (visible)
            pageControlLayout.setVisibility(View.VISIBLE);
        else
            pageControlLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the text on the sorting TextView and shows it if the text is not null otherwise hides it.
     *
     * @param sortingText Text shown on sorting TextView.
     */
    public void setSortingText(String sortingText) {
        // Only null hides the label; an empty string still shows the container.
        if (sortingText != null) {
            sortingLabel.setText(sortingText);
            sortingLabel.setVisibility(View.VISIBLE);
            sortingContainer.setVisibility(View.VISIBLE);
        } else {
            sortingLabel.setVisibility(View.GONE);
            sortingContainer.setVisibility(View.GONE);
        }
    }
}
