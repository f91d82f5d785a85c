/*
 * Shows a group of image buttons placed at absolute dp positions inside a frame, letting the user
 * pick one or, in multi-select mode, several of them. One button can be marked as the "other"
 * option, whose checked state shows or hides a tag-entry field. initialize() must run first,
 * because it inflates the layout and binds every child view that the add, clear and setter methods
 * use; reset() detaches everything and clears the flag, so initialize() inflates again. Buttons
 * are kept sorted by drawing order, and the container's child order follows the same sort. Clicks
 * flow through onClick into updateOption, which then hands the listener the checked options sorted
 * by the order they were added.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.helpers.ui.BorderDrawable;
import com.belbemex.core.helpers.ui.BorderSpec;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.views.CheckableImageButton;
import com.belbemex.core.views.text.TagEditText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.EditableFormComponent;

public class UIButtonGroup extends FrameLayout implements EditableFormComponent.EditableView, View.OnClickListener {
    // Sorted by drawing order; the hash code keeps options with the same order distinct.
    private TreeSet<UIButtonGroup.Option> options = new TreeSet<>(new Comparator<UIButtonGroup.Option>() {
        public int compare(UIButtonGroup.Option o1, UIButtonGroup.Option o2) {
            // A lower order sorts first, so order 1 comes before order 3 whatever the insertion
            // sequence; only equal orders reach the hash comparison.
            int res = Integer.compare(o1.order, o2.order);
            return res != 0 ? res : Integer.compare(o1.hashCode(), o2.hashCode());
        }
    });
    /**
     * Its checked state drives the visibility of othersContainer; it is null until addOtherOption
     * runs and again after clearOptions.
     */
    private Option otherOption;
    private SelectionListener selectionListener;
    private FrameLayout optionContainer;
    private LinearLayout borderLayout;
    private LinearLayout othersContainer;
    private TextView othersLabel;
    private TagEditText othersInput;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private LinearLayout rootLayout;
    private View borderView;
    private ImageView backgroundImage;
    /**
     * When false, clicks are ignored and buttons get a transparent background instead of a ripple.
     */
    private boolean editable;
    /**
     * When true, tapping a button leaves the others as they are; when false, a tap unchecks every
     * other button.
     */
    private boolean multiSelect;
    /**
     * Stops initialize from inflating the layout a second time; reset clears it.
     */
    private boolean initialized;

    public UIButtonGroup(Context context) {
        super(context);
    }

    /**
     * Builds a new selection set on every call, so the listener receives a snapshot rather than
     * live state.
     */
    private void notifySelectionChanged() {
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(this.getSelectedOption());
        }

    }

    /**
     * Must run after inflation or every field stays null; initialize passes this, so both lookup
     * roots search the same inflated tree.
     */
    private void bindViews(View parent) {
        this.rootLayout = (LinearLayout) this.findViewById(R.id.button_group_root);
        this.borderView = this.findViewById(R.id.button_group_border);
        this.backgroundImage = (ImageView) this.findViewById(R.id.button_group_background);
        this.optionContainer = (FrameLayout) parent.findViewById(R.id.button_group_options);
        this.othersContainer = (LinearLayout) parent.findViewById(R.id.others_container);
        this.othersLabel = (TextView) parent.findViewById(R.id.others_label);
        this.othersInput = (TagEditText) parent.findViewById(R.id.others_input);
        this.borderLayout = (LinearLayout) parent.findViewById(R.id.border_layout);
        this.errorMessage = (TextView) parent.findViewById(R.id.error_message);
        this.errorContainer = (LinearLayout) parent.findViewById(R.id.error_container);
    }

    /**
     * isTapped is the wanted checked state, not the click itself; onClick passes the inverse of
     * the current state. Example in single-select mode: A is checked and B is tapped, so the loop
     * sets A to false and B to true. In multi-select mode, or with radioSelect, only this button
     * changes. Unchecking never touches other buttons. The "other" field is then synced and the
     * listener optionally told.
     */
    private void updateOption(View view, boolean isTapped, boolean notify, boolean radioSelect) {
        CheckableImageButton currentButton = (CheckableImageButton) view;
        if (isTapped) {
            // radioSelect lets callers check a button programmatically without unchecking the
            // rest, even in single-select mode.
            if (this.multiSelect || radioSelect) {
                currentButton.setChecked(true);
            } else {
                // Single selection: only the tapped button stays checked
                for (Option option : this.options) {
                    currentButton = option.button;
                    currentButton.setChecked(currentButton == view);
                }
            }
        } else {
            currentButton.setChecked(false);
        }

        if (this.otherOption != null) {
            boolean shouldShow = this.otherOption.button.isChecked();
            this.setOtherOptionVisible(shouldShow);
            // Emptying the field when "other" is unchecked stops earlier tags from being reported
            // by getOthersInputTags.
            if (!shouldShow) {
                this.othersInput.setText(null);
            }
        }

        if (notify) {
            this.notifySelectionChanged();
        }

    }

    /**
     * Runs on each add and again from setEditable, so toggling editability restyles every existing
     * button; color 0 is fully transparent.
     */
    private void applyButtonBackground(CheckableImageButton button) {
        if (this.editable) {
            ViewUtils.setRippleBackground(button, this.getResources().getDrawable(R.drawable.option_button_background));
        } else {
            button.setBackgroundColor(0);
        }

    }

    /**
     * All sizes and positions are in dp and become pixels; x and y become left and top margins,
     * which pins the button absolutely inside the FrameLayout. optionContainer must already exist,
     * so initialize must come first. The click listener is attached even when not editable,
     * because onClick itself checks the editable flag.
     */
    public Option addOption(int x, int y, int order, int width, int height, Drawable unCheckedDraw, Drawable checkedDraw) {
        CheckableImageButton button = new CheckableImageButton(this.getContext());
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setPadding(0, 0, 0, 0);
        this.applyButtonBackground(button);
        StateListDrawable d = new StateListDrawable();
        // A StateListDrawable uses the first matching state, so the checked entry must come before
        // the wildcard, which matches everything.
        d.addState(new int[]{android.R.attr.state_checked}, checkedDraw);
        d.addState(StateSet.WILD_CARD, unCheckedDraw);
        button.setImageDrawable(d);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityScaler.dpToPx(width), DensityScaler.dpToPx(height));
        params.leftMargin = DensityScaler.dpToPx(x);
        params.topMargin = DensityScaler.dpToPx(y);
        button.setLayoutParams(params);
        Option opt = new Option();
        opt.button = button;
        opt.order = order;
        // The index is the count before insertion, so the third option added gets index 2;
        // getSelectedOption sorts by this value.
        opt.index = this.options.size();
        // Inserting before the next higher-ordered button keeps children sorted by order, and
        // later children draw on top. Example: existing orders 1 and 5 sit at child indices 0 and
        // 1; adding order 3 finds the order-5 option at index 1 and inserts there, giving 1, 3, 5.
        Option above = this.options.higher(opt);
        if (above == null) {
            this.optionContainer.addView(button);
        } else {
            int i = this.optionContainer.indexOfChild(above.button);
            this.optionContainer.addView(button, i);
        }

        this.options.add(opt);
        button.setOnClickListener(this);
        return opt;
    }

    /**
     * The checked look is the unchecked drawable with a border layered on top; the same drawable
     * instance appears in both states.
     */
    public Option addBorderedOption(int x, int y, int order, int width, int height, Drawable unCheckedDraw, BorderSpec borderSet) {
        BorderDrawable borderDrawable = new BorderDrawable(borderSet);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{unCheckedDraw, borderDrawable});
        return this.addOption(x, y, order, width, height, unCheckedDraw, layerDrawable);
    }

    /**
     * Only one "other" option is tracked: a second call replaces the reference, and the earlier
     * button stays as an ordinary option.
     */
    public Option addOtherOption(int x, int y, int order, int width, int height, Drawable unCheckedDraw, Drawable checkedDraw) {
        Option out = this.addOption(x, y, order, width, height, unCheckedDraw, checkedDraw);
        this.otherOption = out;
        return out;
    }

    public Option addOtherBorderedOption(int x, int y, int order, int width, int height, Drawable unCheckedDraw, BorderSpec borderSet) {
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{unCheckedDraw, new BorderDrawable(borderSet)});
        return this.addOtherOption(x, y, order, width, height, unCheckedDraw, layerDrawable);
    }

    /**
     * Unchecks every button without notifying the listener, and hides and empties the "other"
     * field.
     */
    public void clearSelection() {
        Iterator iterator = this.options.iterator();

        while (iterator.hasNext()) {
            Option option = (Option) iterator.next();
            option.button.setChecked(false);
        }

        this.othersContainer.setVisibility(GONE);
        this.othersInput.setText(null);
    }

    public ArrayList<String> getOthersInputTags() {
        return this.othersInput.getTags();
    }

    /**
     * The result is sorted by addition index, not by drawing order, and is empty when nothing is
     * checked.
     */
    public TreeSet<UIButtonGroup.Option> getSelectedOption() {
        TreeSet<UIButtonGroup.Option> selection = new TreeSet(new Comparator<Option>() {
            public int compare(UIButtonGroup.Option o1, UIButtonGroup.Option o2) {
                return Integer.compare(o1.index, o2.index);
            }
        });
        Iterator iterator = this.options.iterator();

        while (iterator.hasNext()) {
            Option option = (Option) iterator.next();
            if (option.button.isChecked()) {
                selection.add(option);
            }
        }

        return selection;
    }

    /**
     * The layout transition keeps appear and change animations but drops the disappearing ones, so
     * views going GONE, such as the "other" field, vanish at once.
     */
    public void initialize() {
        if (!this.initialized) {
            LayoutInflater.from(this.getContext()).inflate(R.layout.ui_button_group, this);
            this.bindViews(this);
            LayoutTransition transition = new LayoutTransition();
            transition.disableTransitionType(LayoutTransition.DISAPPEARING);
            transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            this.rootLayout.setLayoutTransition(transition);
            this.initialized = true;
        }

    }

    /**
     * Drops buttons and the "other" reference but keeps the listener, flags and background
     * settings.
     */
    public void clearOptions() {
        this.optionContainer.removeAllViews();
        this.options.clear();
        this.otherOption = null;
        this.othersInput.setText(null);
        this.othersContainer.setVisibility(GONE);
    }

    /**
     * clearOptions must run before removeAllViews because it works through optionContainer and
     * othersInput; afterwards those fields point at detached views until initialize inflates and
     * binds fresh ones.
     */
    public void reset() {
        this.initialized = false;
        this.selectionListener = null;
        this.setBackground(null);
        this.backgroundImage.setBackground(null);
        this.backgroundImage.setImageDrawable(null);
        this.clearOptions();
        this.removeAllViews();
    }

    /**
     * Takes height before width; both values are passed on unchanged as pixels, with no dp
     * conversion.
     */
    public void setMinimumSize(int h, int w) {
        this.optionContainer.setMinimumHeight(h);
        this.optionContainer.setMinimumWidth(w);
    }

    public void setOptionChecked(Option option, boolean checked, boolean notify, boolean radioSelect) {
        this.updateOption(option.button, checked, notify, radioSelect);
    }

    @Override
    public void onClick(View v) {
        // A tap toggles the button: a checked button is asked to uncheck, and an unchecked one to
        // check.
        if (this.editable) {
            CheckableImageButton ck = (CheckableImageButton) v;
            this.updateOption(v, !ck.isChecked(), true, false);
        }

    }

    /**
     * The spec paddings become left, right and bottom margins without dp conversion; the top
     * margin is left untouched. A null spec removes the border and zeroes those three margins.
     */
    public void setBackgroundBorder(BorderSpec spec) {
        if (spec != null) {
            this.borderView.setBackground(new BorderDrawable(spec));
            MarginLayoutParams params = (MarginLayoutParams) this.borderLayout.getLayoutParams();
            params.leftMargin = spec.paddingLeft;
            params.rightMargin = spec.paddingRight;
            params.bottomMargin = spec.paddingBottom;
            this.borderLayout.setLayoutParams(params);
        } else {
            this.borderView.setBackground(null);
            MarginLayoutParams params = (MarginLayoutParams) this.borderLayout.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            this.borderLayout.setLayoutParams(params);
        }

    }

    public void setBackgroundImage(Drawable image) {
        this.backgroundImage.setImageDrawable(image);
        this.backgroundImage.setVisibility(image != null ? VISIBLE : GONE);
    }

    /**
     * Mapping: 0 is MATRIX, 1 is FIT_XY, 2 turns on bounds adjustment without changing the scale
     * type, and 3 is CENTER_CROP; any other value changes nothing.
     */
    public void setBackgroundStretchType(int type) {
        switch (type) {
            case 0:
                this.backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
                break;
            case 1:
                this.backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 2:
                this.backgroundImage.setAdjustViewBounds(true);
                break;
            case 3:
                this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    public void setDelimiter(String delimiter) {
        this.othersInput.setDelimiter(delimiter);
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        Iterator iterator = this.options.iterator();

        while (iterator.hasNext()) {
            Option option = (Option) iterator.next();
            // Detaching the listener when read-only means taps do nothing at all, on top of the
            // editable check in onClick.
            option.button.setOnClickListener(editable ? this : null);
            this.applyButtonBackground(option.button);
        }

        this.othersInput.setFocusable(editable);
        this.othersInput.setFocusableInTouchMode(editable);
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMessage.setText(errorMsg);
    }

    public void setErrorMessageVisible(boolean isVisible) {
        this.errorContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setMultiSelectEnable(boolean multi) {
        this.multiSelect = multi;
        // The same flag switches the "other" field between tag entry and plain text.
        this.othersInput.setTagEnable(multi);
    }

    public void setOtherOptionVisible(boolean isVisible) {
        this.othersContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setOthersFontColour(int colour) {
        this.othersInput.setTextColor(colour);
    }

    public void setOthersFontSize(float fontSize) {
        this.othersInput.setTextSize(fontSize);
    }

    public void setOthersFontWeight(int fontWeight) {
        Typeface typeface = TypefaceCache.getTypeface(this.getContext(), fontWeight);
        this.othersInput.setTypeface(typeface);
    }

    public void setOthersHints(CharSequence hint) {
        this.othersInput.setHint(hint);
    }

    public void setOthersInputText(String text) {
        this.othersInput.setText(text);
        // Re-parses the newly set text into tags.
        this.othersInput.formatTags();
    }

    public void setOthersLabel(CharSequence text) {
        this.othersLabel.setText(text);
    }

    public void setOthersTextWatcher(TextWatcher watcher) {
        this.othersInput.addTextChangedListener(watcher);
    }

    public void setSelectionChangedListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * order decides drawing position and the sort in options; index records the addition position
     * and is used only to sort selections.
     */
    public static class Option {
        public CheckableImageButton button;
        public int order;
        public int index;
    }

    public interface SelectionListener {
        void onSelectionChanged(Set<UIButtonGroup.Option> selectedOptions);
    }
}
