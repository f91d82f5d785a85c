package com.belbemex.core.views.containers.gridlayout;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.controllers.containers.gridlayout.RecyclerBodyController;

/**
 * Grid body whose rows live in a RecyclerView instead of being added as child views; page
 * controls, sorting and add-row buttons behave as in GridBodyView.
 */
public class RecyclerBodyView extends GridLinearView implements View.OnClickListener {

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

    private RecyclerView recyclerView;

    private View addRowView;

    private PageControlListener pageControlListener;

    private RecyclerBodyController controller;

    /**
     * Creates an empty view; the body layout and every child field exist only after
     * bindController.
     */
    public RecyclerBodyView(Context context) {
        super(context);
    }

    private void findViews() {
        filterBannerContainer = (FrameLayout) findViewById(R.id.FILTER_BANNER_CONTAINER);
        sortingLabel = (TextView) findViewById(R.id.SORTING_LABEL);
        sortingContainer = (View) findViewById(R.id.SORTING_CONTAINER);
        topButtonsLayout = (LinearLayout) findViewById(R.id.TOP_BUTTONS_LAYOUT);
        recyclerView = (RecyclerView) findViewById(R.id.RECYCLER_VIEW);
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
     * Adds view with buttons for adding and deleting rows based on parameters.
     * @param topPosition True if the buttons are in top layout. If false buttons are bottom layout.
     * @param deletable True if rows can be deleted.
     * @param itemName Name of row used on buttons.
     */
    public void addAddRowButton(boolean topPosition, boolean deletable, final String itemName) {
        // Only one add-row view per body; later calls are ignored even with other arguments.
        if (addRowView != null)
            return;

        // If topPosition add it to top of the view otherwise to the bottom
        ViewGroup buttonLayout = (topPosition) ? topButtonsLayout : bottomButtonsLayout;

        // With a root given, inflate returns the root, so addRowView is buttonLayout itself and
        // the lookups below search inside it.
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
                // Unchecking first ends delete mode; if deletable, the toggle listener calls
                // setRowsCollapsible(false) before the row is added.
                deleteRowButton.setChecked(false);
                controller.addRow();
            }
        });
        if (deletable) {
            deleteRowButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Here the delete toggle drives setRowsCollapsible on the controller.
                    controller.setRowsCollapsible(isChecked);
                }
            });
        } else
            //If the grid is not deletable, then the delete toggle button is not visible.
            deleteRowButton.setVisibility(View.GONE);
    }

    /**
     * Binds view to given controller.
     * @param controller Controller that controls this view.
     */
    public void bindController(RecyclerBodyController controller) {
        this.controller = controller;
        // Inflation must come before findViews, which looks up children of the inflated layout.
        inflate(getContext(), R.layout.RECYCLER_BODY, this);
        findViews();
    }

    /**
     * Enable and disable next and previous button based on current page.
     * @param currentPage Current page.
     * @param maxPageIndex Last page numbers
     */
    public void updatePageButtons(int currentPage, int maxPageIndex) {
        // Buttons are null before bindController. Pages count from 1, and 0 of 0 means no pages: 1
        // of 1 disables both, 5 of 5 disables only next.
        if (previousPageButton != null && nextPageButton != null) {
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

    public RecyclerView getRecyclerView() {
        // Null until bindController has run.
        return recyclerView;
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

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // controller is read here, so bindController must have run; item decoration is refreshed
        // after changes such as rotation.
        controller.refreshItemDecoration();
    }

    /**
     * Adds filter banner to the grid body view.
     */
    public void setFilterBanner(View bannerLayout) {
        // Each call adds another banner; earlier ones are not removed.
        filterBannerContainer.addView(bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the page listener acting on the page controls.
     * @param listener Listener that is called when next or previous buttons are pressed.
     */
    public void setOnPageButtonClickListener(PageControlListener listener) {
        pageControlListener = listener;
    }

    /**
     * Sets the text that is in the middle of next and previous page buttons. The text is used to show the page number if pagination is used
     * @param text Text to be shown
     */
    public void setPageControlText(String text) {
        pageLabel.setText(text);
    }

    /**
     * Sets the page control layout visible or hidden.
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
