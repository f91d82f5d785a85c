/*
 * Builds a row of equal-width toggle segments under an optional header, in single- or multi-select
 * mode. A tap on a segment flips its toggle, and the toggle's callback restyles the segment and
 * hands the change to dispatchCheckedChange. That method enforces single selection and notifies
 * the outer listener. The suppressCallbacks flag keeps programmatic changes, and the unchecking of
 * siblings, from reaching the listener. Editable state is stored so buttons added later pick it
 * up.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;


import java.util.ArrayList;
import java.util.List;

import unnamed.DataComponentView;
import unnamed.EditableFormComponent;

public class UISegmentedComponent extends FrameLayout implements EditableFormComponent.EditableView
{
    private final LinearLayout headerLayout;
    private final TextView headerText;
    private final LinearLayout buttonRow;
    private final LinearLayout segmentLayout;
    private boolean multiSelect;
    private OnButtonCheckedChangedListener checkedChangedListener;
    private boolean suppressCallbacks;
    private boolean editable;
    /**
     * Holds the buttons in add order; every loop over buttons in this class walks this list.
     */
    private ArrayList<SegmentButton> buttons = new ArrayList<SegmentButton>();

    {
        // An instance initializer runs after the FrameLayout super constructor, so getContext is
        // already set here.
        View mainRoot = inflate(getContext(), R.layout.ui_segmented_component, this);

        segmentLayout = (LinearLayout) mainRoot.findViewById(R.id.segment_layout);
        headerLayout = (LinearLayout) mainRoot.findViewById(R.id.header_layout);
        headerText = (TextView) mainRoot.findViewById(R.id.header_text);
        buttonRow = (LinearLayout) mainRoot.findViewById(R.id.button_row);

        // Views leaving segmentLayout vanish at once, while appearing and changing views still
        // animate.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        segmentLayout.setLayoutTransition(layoutTransition);
    }

    @Override
    public void setMinimumHeight(int minHeight)
    {
        super.setMinimumHeight(minHeight);

        // Passed on so the segments, which fill the row's height, grow with it.
        buttonRow.setMinimumHeight(minHeight);
    }

    public UISegmentedComponent(Context context)
    {
        super(context);
    }

    private void dispatchCheckedChange(SegmentButton checkedButton, boolean isChecked)
    {
        // A newly checked button unchecks the rest with the flag raised, so each sibling's
        // callback only restyles it. Unchecks and calls under setButtonChecked skip this block, so
        // a programmatic check leaves the other buttons checked.
        if (!multiSelect && isChecked && !suppressCallbacks)
        {
            suppressCallbacks = true;

            for (SegmentButton button : buttons)
            {
                if (button != checkedButton)
                    button.setChecked(false);
            }

            suppressCallbacks = false;
        }

        // Also true inside setButtonChecked and uncheckAll, so those changes never reach the
        // listener.
        if (suppressCallbacks)
            return;

        if (checkedChangedListener != null)
            checkedChangedListener.onButtonChecked(checkedButton, isChecked);
    }

    public SegmentButton addButton()
    {
        SegmentButton segmentButton = new SegmentButton();

        buttons.add(segmentButton);

        // setEditable only touches buttons already listed, so a new button copies the current
        // state here.
        segmentButton.setButtonEnabled(editable);

        // Zero width with weight 1 splits the row evenly: with three buttons, each takes a third.
        LinearLayout.LayoutParams segmentParameters = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        segmentParameters.weight = 1;

        buttonRow.addView(segmentButton.root, segmentParameters);

        return segmentButton;
    }

    public void clearHeader()
    {
        headerText.setText(null);
        headerLayout.setVisibility(GONE);
    }

    public void setButtonChecked(SegmentButton button, boolean selected)
    {
        // The callback this sets off still restyles the button but is not dispatched.
        suppressCallbacks = true;

        button.setChecked(selected);

        suppressCallbacks = false;
    }

    public void setHeaderText(CharSequence text)
    {
        headerText.setText(text);
        headerLayout.setVisibility(VISIBLE);
    }

    public void uncheckAll()
    {
        for (SegmentButton button : buttons)
        {
            setButtonChecked(button, false);
        }
    }

    /**
     * Returns a new list in add order, empty when nothing is checked.
     */
    public List<SegmentButton> getCheckedButtons()
    {
        ArrayList<SegmentButton> buttonList = new ArrayList<SegmentButton>();

        for (SegmentButton button : buttons)
        {
            if (button.isChecked())
                buttonList.add(button);
        }

        return buttonList;
    }

    @Override
    public void setEditable(boolean editable)
    {
        this.editable = editable;

        for (SegmentButton segmentButton : buttons)
        {
            segmentButton.setButtonEnabled(editable);
        }
    }

    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public void setOnButtonCheckedChangedListener(OnButtonCheckedChangedListener changedListener)
    {
        checkedChangedListener = changedListener;
    }

    /**
     * Keeps style values in fields and lets refresh apply the set that matches the toggle's state,
     * so every setter can be called in any order.
     */
    public class SegmentButton implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
    {
        private final View root;
        private ToggleButton toggle;
        private String label;
        private Drawable icon;
        private ImageView altIcon;
        private ImageView imageIcon;
        private int uncheckedBackgroundColor;
        private int checkedBackgroundColor;
        private int uncheckedFontSize;
        private int checkedFontSize;
        private int uncheckedTextColor;
        private int checkedTextColor;
        private int iconType;
        private int uncheckedTypeface;
        private int checkedTypeface;

        SegmentButton()
        {
            // Inflated without a parent; addButton supplies the layout params when adding it to
            // the row.
            root = inflate(getContext(), R.layout.button_segment, null);

            imageIcon = (ImageView) root.findViewById(R.id.image_icon);
            toggle = (ToggleButton) root.findViewById(R.id.toggle);
            altIcon = (ImageView) root.findViewById(R.id.alt_icon);

            // Root clicks flip the toggle, so both input paths end in onCheckedChanged.
            toggle.setOnCheckedChangeListener(this);
            root.setOnClickListener(this);
        }

        private void refresh()
        {
            boolean checked = toggle.isChecked();

            root.setBackgroundColor(checked ? checkedBackgroundColor : uncheckedBackgroundColor);

            // The same text is used as on and off text so the label shows in both states; a null
            // label hides the toggle.
            if (label != null)
            {
                toggle.setText(label);
                toggle.setTextOn(label);
                toggle.setTextOff(label);

                toggle.setVisibility(VISIBLE);
                toggle.setTextColor(checked ? checkedTextColor : uncheckedTextColor);
                DataComponentView.applyTextSize(checked ? checkedFontSize : uncheckedFontSize, toggle);
                DataComponentView.applyTypeface(checked ? checkedTypeface : uncheckedTypeface, toggle);
            }
            else
                toggle.setVisibility(GONE);

            // An iconType of 1 uses imageIcon and any other value uses altIcon; with no icon, both
            // image views stay as they are.
            if (icon != null)
            {
                if (iconType == 1)
                {
                    imageIcon.setImageDrawable(icon);
                    imageIcon.setVisibility(VISIBLE);
                    altIcon.setVisibility(GONE);
                }
                else
                {
                    altIcon.setImageDrawable(icon);
                    altIcon.setVisibility(VISIBLE);
                    imageIcon.setVisibility(GONE);
                }
            }
        }

        public boolean isChecked()
        {
            return toggle.isChecked();
        }

        public void setBackgroundColors(int unchecked, int checked)
        {
            uncheckedBackgroundColor = unchecked;
            checkedBackgroundColor = checked;

            refresh();
        }

        public void setIcon(Drawable icon, int iconType)
        {
            this.icon = icon;
            this.iconType = iconType;

            refresh();
        }

        public void setStyle(String label, int uncheckedTextColor, int uncheckedFontSize, int uncheckedFontStyle,
                             int checkedTextColor, int checkedFontSize, int checkedFontStyle)
        {
            this.label = label;
            this.uncheckedTextColor = uncheckedTextColor;
            this.uncheckedFontSize = uncheckedFontSize;
            this.uncheckedTypeface = uncheckedFontStyle;
            this.checkedTextColor = checkedTextColor;
            this.checkedFontSize = checkedFontSize;
            this.checkedTypeface = checkedFontStyle;

            refresh();
        }

        /**
         * Goes through the toggle, so the callback and dispatch run unless suppressed; setting the
         * current state does nothing.
         */
        public void setChecked(boolean isChecked)
        {
            toggle.setChecked(isChecked);
        }

        /**
         * Both the clickable root and the toggle are disabled, closing both paths.
         */
        public void setButtonEnabled(boolean editable)
        {
            root.setEnabled(editable);

            toggle.setEnabled(editable);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
            // The segment is restyled before the listener is told of the change.
            refresh();

            dispatchCheckedChange(this, isChecked);
        }

        @Override
        public void onClick(View v)
        {
            toggle.setChecked(!toggle.isChecked());
        }
    }

    public interface OnButtonCheckedChangedListener
    {
        void onButtonChecked(SegmentButton segmentButton, boolean isChecked);
    }
}
