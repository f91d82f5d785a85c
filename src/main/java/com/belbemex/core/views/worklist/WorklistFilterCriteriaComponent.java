/*
 * Builds one worklist filter field: a title plus a value editor that can appear as a text box, a
 * switch, a multi-input row, or a read-only dropdown field backed by a popup of checkable values.
 * Callers set it up through setTitle, setType, setStyle and setMandatory. These calls change
 * visibility and input modes on the same child views, so a later call can undo what an earlier one
 * set. setValueChangedListener reports edits as strings and depends on the type already chosen.
 * setupDropdown builds the popup, and hidePopup animates it away through the pane given by
 * setPopupPane.
 */
package com.belbemex.core.views.worklist;


import com.belbemex.core.R;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.ViewReparentTransition;
import com.belbemex.core.helpers.ui.ReverseInterpolator;
import com.belbemex.core.models.worklist.ColumnDefinition;

import java.util.ArrayList;

import unnamed.PickerStyle;

public class WorklistFilterCriteriaComponent extends RelativeLayout
{
    private TextView titleView;
    private EditText valueInput;
    private Switch valueSwitch;
    private LinearLayout multiInputLayout;
    private ImageView expandIcon;
    private LinearLayout popupAnchor;
    private FrameLayout popupPane;
    private View popupView;
    private TextView popupTitle;
    private TextView selectFirstButton;
    private TextView selectSecondButton;
    private ImageView closeButton;
    private LinearLayout dropdownContent;

    /**
     * Title colours used only in mandatory mode; both are assigned in setMandatory(true) and stay
     * 0 otherwise.
     */
    private int hintColour;
    private int mandatoryColour;

    /**
     * Every value row in the dropdown, and two preset subsets that the select buttons check in
     * bulk.
     */
    private ArrayList<WorklistAvailableValueComponent> availableComponents;
    private ArrayList<WorklistAvailableValueComponent> firstGroupComponents;
    private ArrayList<WorklistAvailableValueComponent> secondGroupComponents;

    private boolean updatingChecks;

    /**
     * Set back to false only when the hide transition finishes, not when hidePopup is called.
     */
    private boolean popupShown;
    private boolean mandatory;
    private ColumnDefinition.DataType dataType;
    private PickerStyle style;

    protected WorklistFilterCriteriaComponent()
    {
        super(null);
    }

    /**
     * INPUT TYPE_NULL keeps the soft keyboard from opening, and removing focusability stops
     * editing. Turning single-line off lets long values wrap instead of scroll.
     */
    public void makeReadOnly()
    {
        valueInput.setInputType(InputType.TYPE_NULL);
        valueInput.setSingleLine(false);
        valueInput.setFocusable(false);
    }

    private void setupDropdown()
    {
        // Inflated with no parent, so the popup is not attached anywhere until it is placed into
        // the popup pane.
        popupView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.worklist_filter_popup, null);
        // Drawable alpha runs from 0 to 255, so 100 leaves the background about 39% opaque.
        popupView.getBackground().setAlpha(100);
        popupTitle = (TextView)popupView.findViewById(R.id.popup_title);
        // The title is copied once here, so setTitle must run before setStyle(DropdownSelect) for
        // the popup to show it; a later setTitle does not update the popup.
        popupTitle.setText(titleView.getText());
        closeButton = (ImageView)popupView.findViewById(R.id.popup_close);
        selectFirstButton = (TextView)popupView.findViewById(R.id.popup_select_first);
        selectSecondButton = (TextView)popupView.findViewById(R.id.popup_select_second);
        dropdownContent = (LinearLayout)popupView.findViewById(R.id.popup_values);

        valueInput.setVisibility(View.VISIBLE);
        valueSwitch.setVisibility(View.GONE);
        multiInputLayout.setVisibility(View.GONE);
        expandIcon.setVisibility(View.VISIBLE);

        // Adds only top padding to push the value text below the title, and drops the edit-text
        // underline so the field reads as a dropdown label.
        int extraPadding = getResources().getDimensionPixelSize(R.dimen.dropdown_top_padding);
        valueInput.setPadding(0, 0 + extraPadding, 0, 0);
        valueInput.setBackground(null);

        // The dropdown field only shows the selection; values are chosen in the popup, not typed.
        makeReadOnly();

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hidePopup();
            }
        });

        selectFirstButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each preset first unchecks every row, then checks only its group, so the result
                // is exactly that group and not a union with the earlier selection.
                updatingChecks = false;
                for (WorklistAvailableValueComponent com : availableComponents)
                {
                    if (com.isChecked())
                        com.setChecked(false);
                }

                for (WorklistAvailableValueComponent com : firstGroupComponents)
                    com.setChecked(true);

                updatingChecks = true;
            }
        });

        // Same clear-then-check sequence as the first button, applied to the second group.
        selectSecondButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updatingChecks = false;
                for (WorklistAvailableValueComponent com : availableComponents)
                {
                    if (com.isChecked())
                        com.setChecked(false);
                }

                for (WorklistAvailableValueComponent com : secondGroupComponents)
                    com.setChecked(true);

                updatingChecks = true;
            }
        });
    }

    private void updateTitleColour()
    {
        // Does nothing unless mandatory. Empty text gives the grey hint colour and any text gives
        // the mandatory colour; for example, typing "5" turns the title to mandatoryColour, and
        // deleting it turns it grey again.
        if (mandatory)
        {
            if (valueInput.getText() != null && valueInput.getText().length() != 0)
                titleView.setTextColor(mandatoryColour);
            else
                titleView.setTextColor(hintColour);
        }
    }

    public String getSingleInputValue()
    {
        return valueInput.getText().toString();
    }

    public void hidePopup()
    {
        // A call while the popup is not shown is ignored. Because popupShown clears only in
        // onTransitionEnd, a second call during the animation starts another transition.
        if (popupShown)
        {
            ViewReparentTransition transition = new ViewReparentTransition(popupAnchor, popupView, popupPane);
            // Plays the reparent animation backwards, so the popup moves out of the pane rather
            // than into it.
            transition.setInterpolator(new ReverseInterpolator());
            transition.addListener(new Transition.TransitionListener()
            {
                @Override
                public void onTransitionStart(Transition transition)
                {

                }

                @Override
                public void onTransitionEnd(Transition transition)
                {
                    // Hides the pane and empties it only after the animation, so the popup view
                    // stays visible while it moves.
                    popupPane.setVisibility(View.GONE);
                    popupShown = false;
                    popupPane.removeAllViews();
                }

                @Override
                public void onTransitionCancel(Transition transition)
                {

                }

                @Override
                public void onTransitionPause(Transition transition)
                {

                }

                @Override
                public void onTransitionResume(Transition transition)
                {

                }
            });

            // beginDelayedTransition records the pane's current state and animates the next
            // change. invalidate asks for the frame that starts it. popupPane must already be set
            // through setPopupPane.
            TransitionManager.beginDelayedTransition(popupPane, transition);
            popupPane.invalidate();
        }
    }

    public void setError(String errorMessage)
    {
        titleView.setError(errorMessage);
        // While an error is set, the title can be tapped and can take focus, which is when a
        // TextView shows its error popup. Passing null clears the error and turns both off again.
        if (errorMessage != null)
        {
            titleView.setClickable(true);
            titleView.setFocusableInTouchMode(true);
        }
        else
        {
            titleView.setClickable(false);
            titleView.setFocusableInTouchMode(false);
        }
    }

    public void setMandatory(boolean mandatory)
    {
        this.mandatory = mandatory;
        if (mandatory)
        {
            // Black at alpha 137 of 255, about 54% opaque, used for both the hint and the
            // empty-state title.
            hintColour = Color.argb(137, 0, 0, 0);
            mandatoryColour = getResources().getColor(R.color.mandatory_title);

            valueInput.setHint("Not Set");
            valueInput.setHintTextColor(hintColour);
            updateTitleColour();
            // Adds a new watcher on every call with true. Each edit recolours the title, so the
            // colour tracks whether the field is empty.
            valueInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    updateTitleColour();
                }
            });
        }
    }

    public void setPopupPane(FrameLayout popupPane)
    {
        this.popupPane = popupPane;
    }

    public void setSingleInputValue(String value)
    {
        valueInput.setText(value);
    }

    public void setStyle(PickerStyle style)
    {
        this.style = style;

        // Styles not matched here leave the views as they are. SingleInput hides only the
        // multi-input row and keeps whatever setType chose between the switch and the text box.
        if (style == PickerStyle.DropdownSelect)
        {
            setupDropdown();
        }
        else if (style == PickerStyle.MultiInput)
        {
            valueInput.setVisibility(View.GONE);
            valueSwitch.setVisibility(View.GONE);
            multiInputLayout.setVisibility(View.VISIBLE);
        }
        else if (style == PickerStyle.SingleInput)
        {
            multiInputLayout.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setUseSmallMode(boolean useSmallMode)
    {
    }

    public void setType(ColumnDefinition.DataType type)
    {
        this.dataType = type;
        // A null type throws NullPointerException at the switch. Types not listed leave the views
        // unchanged.
        switch(type)
        {
            case BOOLEAN:
                valueSwitch.setVisibility(View.VISIBLE);
                valueInput.setVisibility(View.GONE);
                break;

            case INT:
                valueSwitch.setVisibility(View.GONE);
                valueInput.setVisibility(View.VISIBLE);
                valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case STRING:
                valueSwitch.setVisibility(View.GONE);
                valueInput.setVisibility(View.VISIBLE);
                break;

            case DATETIME:
                valueSwitch.setVisibility(View.GONE);
                valueInput.setVisibility(View.VISIBLE);
                // Date-time values are shown but not typed.
                makeReadOnly();
                break;
        }
    }

    public void setValueChangedListener(final ResultListener<String> listener)
    {
        // Must be called after setType: with no type set, dataType is null and the switch throws
        // NullPointerException.
        switch (dataType)
        {
            case INT:
            case STRING:
            case DATETIME:
                valueInput.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Fires on every edit with the whole current text, not just the changed
                        // part. For example, typing "12" reports "1" and then "12".
                        listener.onResult(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });
                break;

            case BOOLEAN:
                valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Reports "true" or "false". This replaces any earlier checked-change
                        // listener, while the text branch adds another watcher.
                        listener.onResult(String.valueOf(isChecked));
                    }
                });
                break;
        }
    }
}
