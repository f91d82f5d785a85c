package com.belbemex.core.views.containers.splitcontainer;


import com.belbemex.core.R;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.components.containers.NewDocTypes;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.util.List;

/**
 * Abstract base class defining the strategy pattern for split panel layouts.
 * <p>
 * Implementations of this class determine how the split panel behaves
 * in different layout modes such as a drawer, or a bottom sheet.
 */
public abstract class SplitPanelStrategy {
    /**
     * Callback interface used to communicate panel state changes and events
     * back to the container.
     */
    public interface SplitContainerCallback {
        /**
         * Called when a back press should collapse the expanded panel.
         */
        void onPanelCollapsed();
        /**
         * Reports a change made by a strategy's own expand or collapse. BottomSheetStrategy passes
         * the negation of its new expanded value.
         */
        void onPanelStateChanged(boolean expanded);

        /**
         * Called when a document type is selected from the panel.
         *
         * @param type selected {@link NewDocTypes}
         */
        void onOptionSelected(NewDocTypes type);

        /**
         * Called when the panel layout has settled and is stable.
         */
        void onLayoutSettled();
    }

    /**
     * Activity hosting the split panel.
     */
    protected final CorePortalBaseActivity activity;
    /**
     * Callback used to notify the container of panel events.
     */
    protected final SplitContainerCallback callback;
    /**
     * Container view managing the split layout.
     */
    protected final UISplitContainer container;

    /**
     * Creates a new strategy instance.
     *
     * @param activity   host activity
     * @param callback   container callback
     * @param container  split container
     */
    SplitPanelStrategy(CorePortalBaseActivity activity, SplitContainerCallback callback, UISplitContainer container) {
        this.activity = activity;
        this.callback = callback;
        this.container = container;
    }

    /**
     * Creates the list of document type options to be displayed in the panel.
     *
     * @param options document type list
     * @param clickListener listener triggered when a document is selected
     * @param title optional panel title
     * @return built {@link LinearLayout} containing options
     */
    LinearLayout createOptionsLayout(List<NewDocTypes> options, View.OnClickListener clickListener, String title) {
        // Builds a vertical list with a title row first, then one row per option in list order. An
        // empty list yields only the title row.
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // This is already in pixels, so the text sizes below use COMPLEX_UNIT_PX to avoid scaling
        // for density a second time.
        float textSize = activity.getResources().getDimensionPixelSize(R.dimen.optionTextSize);

        // 10dp is converted to pixels once and used on all four sides of the title and of every
        // option row.
        int padding = DensityScaler.dpToPx(10);
        TextView titleView = new TextView(activity);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only a null title falls back to the default title resource. Any other string is shown as
        // given.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(ResourceIds.defaultOptionsTitle);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setAllCaps(true);
        titleView.setTextColor(activity.getResources().getColor(R.color.optionTitleText));
        titleView.setPadding(padding, padding, padding, padding);
        list.addView(titleView);
        // A null list throws here. Each entry becomes one clickable row that shares a single
        // listener.
        for (NewDocTypes type : options) {
            TextView item = new TextView(activity);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setBackgroundResource(R.drawable.optionItemBackground);
            item.setText(type.getDisplayText());
            // The shared click listener has no other way to tell the rows apart. The strategies
            // cast this tag back to NewDocTypes, so it must stay a NewDocTypes.
            item.setTag(type);
            item.setOnClickListener(clickListener);
            item.setTextColor(Color.BLACK);
            list.addView(item);
        }
        return list;
    }

    /**
     * Returns whether the panel is currently open.
     *
     * @return {@code true} if the panel is open
     */
    public abstract boolean isOpen();

    /**
     * Handles back button presses while the panel is active.
     *
     * @return {@code true} if the back press was handled.
     */
    public abstract boolean handleBackPressed();

    /**
     * Called when the device configuration changes.
     *
     * @param newConfig new configuration
     */
    public abstract void onConfigurationChanged(Configuration newConfig);
    /**
     * Expands or collapses the panel depending on layout mode.
     *
     * @param expanded expanded state
     */
    public abstract void setExpanded(boolean expanded);
    /**
     * Resets the panel to its default state.
     */
    public abstract void resetPanel();
    /**
     * Attaches listeners used by the panel.
     */
    public abstract void attachListeners();
    /**
     * Opens or closes the panel directly.
     *
     * @param open {@code true} to open
     */
    public abstract void setOpen(boolean open);
    /**
     * Sets the width of the panel in pixels.
     *
     * @param width width in pixels
     */
    public abstract void setPanelWidth(int width);
    /**
     * Displays the document type selection UI.
     *
     * @param anchorView view used for popup anchoring if needed
     * @param options document type options
     * @param title optional panel title
     */
    public abstract void showOptions(View anchorView, List<NewDocTypes> options, String title);

    /**
     * Shows an informational alert dialog.
     */
    public abstract void showAlert();
}
