/*
 * Lists text checkboxes in a flow layout, with an optional "other" checkbox paired with a
 * free-text field, and a text view of coloured summary messages below them. setLayoutVertical must
 * be called before any option is added, because it creates both the option container and the
 * summary view. Options are kept in a map keyed by their text, so selections can be read back as
 * strings and restored from strings. On restore, strings that match no option are joined into the
 * "other" field. Every checkbox forwards its check changes to a single OptionChangeListener.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.views.base.FlowLayout;
import com.belbemex.core.views.base.RapportContainerLinear;
import com.belbemex.core.views.text.BaseEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DataComponentView;
import unnamed.EditableFormComponent;

public class UICheckboxListComponent extends RapportContainerLinear implements EditableFormComponent.EditableView, CompoundButton.OnCheckedChangeListener {
    protected BaseEditText otherInput;
    protected AppCompatCheckBox otherCheckBox;
    /**
     * Keyed by option text: adding the same text twice replaces the map entry, but both checkboxes
     * remain in the container. HashMap iteration order is unspecified, so the order of
     * getSelectedOptionsValue's result is too.
     */
    private HashMap<String, CheckBox> optionList = new HashMap();
    /**
     * Maps message text to whether it is a warning; identical messages collapse into one entry,
     * and the last flag set wins.
     */
    private HashMap<CharSequence, Boolean> summaryEntries = new HashMap();
    private TextView summaryView;
    private ViewGroup optionContainer;
    private OptionChangeListener optionChangeListener;
    private boolean otherEnabled;
    private boolean editable;
    private boolean layoutVertical;
    /**
     * Set by setDelimiter and read only by setSelectedOptions, to join values that match no
     * option.
     */
    private String delimiter;
    /**
     * Built once, on the first styleOption call, then shared by every checkbox.
     */
    private ColorStateList checkTint;

    public UICheckboxListComponent(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the whole text on each call. Example: entries "Required" as a warning and "Check
     * spelling" as not, giving one red line and one amber line with a break between them, in map
     * order. The view is hidden when no entries remain.
     */
    private void refreshSummary() {
        if (this.summaryView == null) {
            this.summaryView = new TextView(this.getContext());
        }

        this.summaryView.setText(null);
        Iterator<Map.Entry<CharSequence, Boolean>> i = this.summaryEntries.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry<CharSequence, Boolean> entry = i.next();
            CharSequence key = entry.getKey();
            // Warnings are shown in red, other entries in amber
            Spanned span = Html.fromHtml(String.format("<font color='%s'>%s</font>", new Object[]{entry.getValue() ? "red" : "#FFA200", key}));
            this.summaryView.append(span);
            if (i.hasNext()) {
                this.summaryView.append(Html.fromHtml("<br/>"));
            }
        }

        this.summaryView.setVisibility(this.summaryView.getText().toString().isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Putting the same text again only updates its colour.
     */
    public void setSummaryEntry(CharSequence summary, boolean isWarning) {
        this.summaryEntries.put(summary, isWarning);
        this.refreshSummary();
    }

    /**
     * space is truncated to whole dp, so 4.7 becomes 4. optionContainer must already exist.
     */
    public void addOption(String value, double size, int fontWeight, int justification, double space, String colour, boolean isSelected) {
        AppCompatCheckBox checkBox = new AppCompatCheckBox(this.getContext());
        this.styleOption(checkBox, value, size, fontWeight, justification, (int) space, colour, isSelected);
        this.optionList.put(value, checkBox);
        this.optionContainer.addView(checkBox);
    }

    public void addOthersTextWatcher(TextWatcher watcher) {
        this.otherInput.addTextChangedListener(watcher);
    }

    public void clearSummary() {
        this.summaryEntries.clear();
        this.refreshSummary();
    }

    public boolean isOtherOptionEnabled() {
        return this.otherEnabled;
    }

    public boolean isOtherOptionSelected() {
        // The short-circuit means otherCheckBox is never touched when the other option is
        // disabled, so a null checkbox causes no failure there.
        return this.isOtherOptionEnabled() && this.otherCheckBox.isChecked();
    }

    public boolean isOtherInputVisible() {
        return this.otherEnabled && this.otherInput.getVisibility() == VISIBLE;
    }

    public OptionChangeListener getOnOptionChangedListener() {
        return this.optionChangeListener;
    }

    public HashMap<String, CheckBox> getOptionList() {
        return this.optionList;
    }

    public String getOtherOptionValue() {
        return this.otherInput.getText().toString();
    }

    /**
     * Uses each checkbox's displayed text rather than its map key. The "other" text is added last
     * when that box is checked, even if the field is empty.
     */
    public List<String> getSelectedOptionsValue() {
        ArrayList<String> selected = new ArrayList();
        for (CheckBox checkBox: this.optionList.values()) {
            if (checkBox.isChecked()) {
                selected.add(checkBox.getText().toString());
            }
        }

        if (this.otherCheckBox != null && this.otherCheckBox.isChecked()) {
            selected.add(this.otherInput.getText().toString());
        }

        return selected;
    }

    public void removeSummaryEntry(String summary) {
        this.summaryEntries.remove(summary);
        this.refreshSummary();
    }

    /**
     * Removing every child also detaches otherInput, but the field keeps its reference;
     * styleOtherInput re-adds it later because its parent is then null.
     */
    public void clearOptions() {
        this.otherEnabled = false;
        this.optionList.clear();
        if (this.optionContainer != null) {
            this.optionContainer.removeAllViews();
        }

        this.otherCheckBox = null;
    }

    /**
     * Reuses the existing checkbox when there is one and always uses 5 dp spacing. The same value
     * becomes both the checkbox label and the initial text of the input.
     */
    public void setOtherOption(String value, double size, int fontWeight, int justification, String colour, boolean isSelected) {
        this.otherEnabled = true;
        int margin = DensityScaler.dpToPx(5);
        if (this.otherCheckBox == null) {
            this.otherCheckBox = new AppCompatCheckBox(this.getContext());
            this.optionContainer.addView(this.otherCheckBox);
        }

        this.styleOption(this.otherCheckBox, value, size, fontWeight, justification, margin, colour, isSelected);
        this.styleOtherInput(value, (float) size, colour);
    }

    /**
     * The enabled state is copied from editable at styling time; setEditable only stores the flag,
     * so it must be set before options are added for existing checkboxes to follow it.
     */
    protected void styleOption(AppCompatCheckBox checkBox, String value, double size, int fontWeight, int justification, int space, String colour, boolean isSelected) {
        checkBox.setText(value);
        if (colour != null) {
            checkBox.setTextColor(ValueParser.parseColor(colour));
        }

        DataComponentView.applyTypeface(fontWeight, checkBox);
        DataComponentView.applyTextSize(size, checkBox);
        checkBox.setGravity(justification);
        checkBox.setEnabled(this.editable);
        checkBox.setChecked(isSelected);
        if (this.checkTint == null) {
            // The empty state array matches every state, so it must come last: enabled boxes get
            // the resource colour and disabled ones get grey.
            int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[0]};
            int[] colors = new int[]{this.getContext().getResources().getColor(R.color.checkbox_tint), Color.parseColor("#666666")};
            this.checkTint = new ColorStateList(states, colors);
        }

        CompoundButtonCompat.setButtonTintList(checkBox, this.checkTint);
        CompoundButtonCompat.setButtonTintMode(checkBox, PorterDuff.Mode.SRC_ATOP);
        FlowLayout.LayoutParams params;
        // Vertical layout gives full-width rows with spacing below; horizontal layout wraps the
        // content with spacing to the right.
        if (this.layoutVertical) {
            params = new FlowLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = DensityScaler.dpToPx(space);
            checkBox.setLayoutParams(params);
        } else {
            params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityScaler.dpToPx(space);
            checkBox.setLayoutParams(params);
        }

        // For a new checkbox, the listener is attached after setChecked, so the initial state does
        // not fire the callback; a reused checkbox already has it and does fire.
        checkBox.setOnCheckedChangeListener(this);
    }

    public void styleOtherInput(String value, float fontSize, String colour) {
        if (this.otherInput == null) {
            this.otherInput = new BaseEditText(this.getContext(), true);
        }

        if (this.otherInput.getParent() == null) {
            this.optionContainer.addView(this.otherInput);
        }

        this.otherInput.setTextSize(fontSize);
        FlowLayout.LayoutParams params;
        if (this.layoutVertical) {
            params = new FlowLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.otherInput.setLayoutParams(params);
        } else {
            params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.otherInput.setLayoutParams(params);
        }

        // Example: font size 14 gives a minimum height of 26 dp, converted to pixels.
        int minHeight = DensityScaler.dpToPx((int) (fontSize + 12.0F));
        this.otherInput.setMinimumHeight(minHeight);
        this.otherInput.setHint("Enter Text");
        this.otherInput.setBackgroundResource(R.drawable.other_input_background);
        this.otherInput.setMinEms(5);
        if (colour != null) {
            this.otherInput.setTextColor(ValueParser.parseColor(colour));
        }

        this.otherInput.setText(value);
        this.otherInput.setEnabled(this.editable);
    }

    public void setOtherInputVisible(boolean isVisible) {
        // The comparison uses isOtherInputVisible, which is false while the other option is
        // disabled, so hiding then does nothing and showing still applies.
        if (this.isOtherInputVisible() != isVisible) {
            if (isVisible) {
                this.otherInput.setVisibility(VISIBLE);
            } else {
                this.otherInput.setVisibility(GONE);
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.optionChangeListener != null) {
            this.optionChangeListener.onOptionChanged(buttonView, isChecked);
        }

    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Replaces the option container and summary view with new ones, putting the container at index
     * 0. Checkboxes added earlier are no longer shown, so call this before adding options.
     */
    public void setLayoutVertical(boolean vertical) {
        this.removeAllViews();
        this.layoutVertical = vertical;
        this.optionContainer = new FlowLayout(this.getContext());
        this.optionContainer.setLayoutTransition(new LayoutTransition());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(this.optionContainer, 0, params);
        this.summaryView = new TextView(this.getContext());
        this.addView(this.summaryView);
    }

    public void setOnOptionChangedListener(OptionChangeListener listener) {
        this.optionChangeListener = listener;
    }

    public void setOtherOptionVisible(boolean visible) {
        // Showing requires that setOtherOption has already created both the checkbox and the
        // input; the hide branch tolerates either being null.
        if (visible) {
            this.otherCheckBox.setVisibility(VISIBLE);
            this.otherInput.setVisibility(this.otherCheckBox.isChecked() ? VISIBLE : GONE);
        } else {
            if (this.otherCheckBox != null) {
                this.otherCheckBox.setVisibility(GONE);
            }

            if (this.otherInput != null) {
                this.otherInput.setVisibility(GONE);
            }
        }

    }

    public void setOthersOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.otherInput.setOnFocusChangeListener(listener);
    }

    /**
     * Both sides are trimmed before matching. Example: with options "Red" and "Blue" and input ["
     * Red ", "Green"], Red is checked and Blue unchecked, and "Green" is left over for the "other"
     * field. Each real change of a checkbox fires the listener.
     */
    public void setSelectedOptions(ArrayList<String> selectedOptions) {
        HashSet<String> unidentifiedOptions = new HashSet();
        Iterator optionIterator = selectedOptions.iterator();

        while (optionIterator.hasNext()) {
            String option = (String) optionIterator.next();
            unidentifiedOptions.add(option.trim());
        }

        for (Map.Entry<String, CheckBox> entry : this.optionList.entrySet()) {
            String key = entry.getKey().trim();
            CheckBox checkBox = entry.getValue();
            if (unidentifiedOptions.remove(key)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        // Values that match no option are collected into the "other" input
        if (this.isOtherOptionEnabled()) {
            // Leftover values are dropped silently when the other option is disabled. Several
            // leftovers are joined by the delimiter in HashSet order.
            if (unidentifiedOptions.isEmpty()) {
                this.otherCheckBox.setChecked(false);
                this.otherInput.setText(null);
            } else {
                this.otherInput.setVisibility(VISIBLE);
                StringBuilder otherInputBuilder = new StringBuilder();
                Iterator it = unidentifiedOptions.iterator();

                while (it.hasNext()) {
                    String s = (String) it.next();
                    otherInputBuilder.append(s);
                    if (it.hasNext()) {
                        otherInputBuilder.append(this.delimiter);
                    }
                }

                this.otherInput.setText(otherInputBuilder);
                this.otherCheckBox.setChecked(true);
            }
        }

    }

    public interface OptionChangeListener {
        void onOptionChanged(CompoundButton buttonView, boolean isChecked);
    }
}
