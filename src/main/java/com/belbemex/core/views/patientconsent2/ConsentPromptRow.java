/*
 * A collapsible row for one consent question. It shows the question, optional information text and
 * an answer area in one of three option styles: button radios, a radio list or checkboxes. It can
 * also show a free-text area with a character counter and a confirm button. The constructor
 * inflates the layout, binds the child views and wires internal listeners; callers then configure
 * the row through the setters and read answers through the getters. Expanding and collapsing
 * change the visibility of the details section and the two toggle buttons, consulting the stored
 * option style and the answered flag. Radio callbacks reach callers through two relay listeners,
 * so a caller's listener can be swapped at any time without rebinding the groups.
 */
package com.belbemex.core.views.patientconsent2;


import com.belbemex.core.R;
import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belbemex.core.models.patientconsent.ConsentPrompt;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConsentPromptController;

/**
 * Extends LinearLayout so the inflated layout is attached directly as this view's own children.
 */
public class ConsentPromptRow extends LinearLayout
{
    //<editor-fold desc="getters / setters / constructors">

    public ConsentPromptRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must run in the constructor, before any setter, because every setter dereferences a
        // child view bound during initialise.
        initialise();
    }

    public ConsentPromptController getController() {
        return controller;
    }

    public void setController(ConsentPromptController controller) {
        this.controller = controller;
    }

    /**
     * Returns the text as typed; an empty area yields an empty string.
     */
    public String getFreeText() {
        return freeTextArea.getText().toString();
    }

    /**
     * Walks the multiselect group's children in layout order and keeps the checked ones, so the
     * list follows on-screen order; an empty list means nothing is selected.
     */
    public List<CheckBox> getOptionMultiSelectCheckedChildren() {
        List<CheckBox> checkedChildren = new ArrayList<>();
        int totalChildren = optionMultiSelectGroup.getChildCount();
        for (int i = 0; i < totalChildren; i++) {
            // Every child is cast to CheckBox, so the multiselect group in the layout may hold
            // only checkboxes; any other child type throws ClassCastException.
            CheckBox child = (CheckBox) optionMultiSelectGroup.getChildAt(i);
            if (child.isChecked()) {
                checkedChildren.add(child);
            }
        }
        return checkedChildren;
    }

    /**
     * Returns the checked button's view id, or -1 when nothing in the group is checked, following
     * RadioGroup's convention.
     */
    public int getOptionRadioCheckedId() {
        return optionRadioGroup.getCheckedRadioButtonId();
    }

    public int getOptionRadioListCheckedId() {
        return optionRadioListGroup.getCheckedRadioButtonId();
    }

    //</editor-fold>

    //<editor-fold desc="methods">

    public void collapse() { // collapse from expanded to answered
        // The details and collapse button are always hidden. An answered row also hides its answer
        // text and offers no expand button. An unanswered row shows the expand button and hides
        // the button-style options, which expanding shows again.
        detailsSection.setVisibility(GONE);
        collapseButton.setVisibility(GONE);
        if (answered) {
            expandButton.setVisibility(GONE);
            answerText.setVisibility(GONE);
        } else {
            expandButton.setVisibility(VISIBLE);
            optionRadioGroup.setVisibility(GONE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE here and in the other visibility setters, so a hidden part
     * takes no space in the row.
     */
    public void setAdditionalTextSectionVisible(boolean visible) {
        if (visible) {
            additionalTextSection.setVisibility(VISIBLE);
        } else {
            additionalTextSection.setVisibility(GONE);
        }
    }

    /**
     * A null answer hides the answer view and clears its text; any non-null string shows it.
     */
    public void setAnswerText(String answer) {
        if (answer != null) {
            answerText.setVisibility(VISIBLE);
            answerText.setText(answer);
        } else {
            answerText.setVisibility(GONE);
            answerText.setText(null);
        }
    }

    /**
     * The button holds a single listener, so a later call replaces the earlier one.
     */
    public void setConfirmButtonOnClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setConfirmButtonText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmButtonVisible(boolean visible) {
        if (visible) {
            confirmButton.setVisibility(VISIBLE);
        } else {
            confirmButton.setVisibility(GONE);
        }
    }

    /**
     * Stores the limit for the counter and installs a single LengthFilter, which replaces any
     * filters already on the area. maxLength must be non-null because it is unboxed for the
     * filter. The counter text is written only by the text watcher, so it first appears after the
     * next edit.
     */
    public void setFreeTextAreaMaxLength(Integer maxLength) {
        freeTextMaxLength = maxLength;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        freeTextArea.setFilters(fArray);
    }

    public void setFreeTextAreaVisible(boolean visible) {
        if (visible) {
            freeTextSection.setVisibility(VISIBLE);
        } else {
            freeTextSection.setVisibility(GONE);
        }
    }

    /**
     * Null hides the information view but leaves its previous text in place.
     */
    public void setInformationText(String informationText) {
        if (informationText != null) {
            this.informationText.setText(informationText);
            this.informationText.setVisibility(VISIBLE);
        } else {
            this.informationText.setVisibility(GONE);
        }
    }

    /**
     * Only stores the listener; the relay installed in initialise forwards to it, so it may be
     * replaced or set to null at any time.
     */
    public void setOptionRadioListOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        optionRadioListListener = listener;
    }

    public void setOptionRadioOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        optionRadioListener = listener;
    }

    /**
     * The stored style tells the expand handler which group to show. Null hides all three option
     * groups and the collapse button; a non-null style shows exactly one group and leaves the
     * collapse button as it is.
     */
    public void setOptionStyle(ConsentPrompt.OptionStyle optionStyle) {
        currentOptionStyle = optionStyle;
        if (optionStyle == null) {
            optionRadioGroup.setVisibility(GONE);
            optionRadioListGroup.setVisibility(GONE);
            optionMultiSelectGroup.setVisibility(GONE);
            collapseButton.setVisibility(GONE);
        } else {
            switch (optionStyle) {
                case Buttons:
                    optionRadioGroup.setVisibility(VISIBLE);
                    optionRadioListGroup.setVisibility(GONE);
                    optionMultiSelectGroup.setVisibility(GONE);
                    break;
                case Dropdown:
                    optionRadioGroup.setVisibility(GONE);
                    optionRadioListGroup.setVisibility(VISIBLE);
                    optionMultiSelectGroup.setVisibility(GONE);
                    break;
                case Multiselect:
                    optionRadioGroup.setVisibility(GONE);
                    optionRadioListGroup.setVisibility(GONE);
                    optionMultiSelectGroup.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    public void setQuestionText(String questionText) {
        this.questionText.setText(questionText);
    }

    /**
     * Looks each child up by id in the inflated layout, so it has to run after inflate; a missing
     * id leaves the field null.
     */
    private void bindViews() {
        questionText = this.findViewById(R.id.questionText);
        informationText = this.findViewById(R.id.informationText);
        optionRadioGroup = this.findViewById(R.id.optionRadioGroup);
        optionMultiSelectGroup = this.findViewById(R.id.optionMultiSelectGroup);
        optionRadioListGroup = this.findViewById(R.id.optionRadioListGroup);
        additionalTextSection = this.findViewById(R.id.additionalTextSection);
        freeTextArea = this.findViewById(R.id.freeTextArea);
        confirmButton = this.findViewById(R.id.confirmButton);
        freeTextSection = this.findViewById(R.id.freeTextSection);
        freeTextCount = this.findViewById(R.id.freeTextCount);
        expandButton = this.findViewById(R.id.expandButton);
        collapseButton = this.findViewById(R.id.collapseButton);
        detailsSection = this.findViewById(R.id.detailsSection);
        answerText = this.findViewById(R.id.answerText);
    }

    private void initialise() {
        // Passing this as the root attaches the layout's views directly under this row.
        inflate(getContext(), R.layout.consentPromptRow, this);
        bindViews();

        // relay listeners forward to whichever listeners are currently set
        optionRadioGroup.setOnCheckedChangeListener(optionRadioChangeRelay);
        optionRadioListGroup.setOnCheckedChangeListener(optionRadioListChangeRelay);

        // define click listeners
        expandButton.setOnClickListener(expandClickListener);
        collapseButton.setOnClickListener(collapseClickListener);

        // free text area counter
        freeTextArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* do nothing */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter updates only once a maximum has been set. For example, with a
                // maximum of 200 and 12 characters typed, it shows "12 / 200" inside a font tag,
                // rendered through Html.fromHtml.
                if (freeTextMaxLength != null) {
                    int length = s.length();
                    String countText = "";
                    countText += String.format(" <font> %d / %d </font>", length, freeTextMaxLength);
                    freeTextCount.setText(Html.fromHtml(countText));
                }
            }
        });

        // no animation when views disappear
        LayoutTransition mLayoutTransitioner = new LayoutTransition();
        // A LayoutTransition animates only the container it is set on, so each container whose
        // children change visibility gets its own instance. With the disappearing type disabled,
        // hidden views vanish at once while appearing and moving views still animate.
        mLayoutTransitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
        setLayoutTransition(mLayoutTransitioner);

        LayoutTransition additionalTextTransitioner = new LayoutTransition();
        additionalTextTransitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
        additionalTextSection.setLayoutTransition(additionalTextTransitioner);

        LayoutTransition radioTransitioner = new LayoutTransition();
        radioTransitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
        // Only the multiselect group gets a transition; the two radio groups get none.
        optionMultiSelectGroup.setLayoutTransition(radioTransitioner);

        LayoutTransition freeTextSectionTransitioner = new LayoutTransition();
        freeTextSectionTransitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
        freeTextSection.setLayoutTransition(freeTextSectionTransitioner);
    }

    //</editor-fold>

    //<editor-fold desc="state">

    private ConsentPromptController controller;
    private TextView questionText;
    private TextView informationText;
    private RadioGroup optionRadioGroup;
    private LinearLayout optionMultiSelectGroup;
    private RadioGroup optionRadioListGroup;
    private LinearLayout additionalTextSection;
    private EditText freeTextArea;
    private Button confirmButton;
    private LinearLayout freeTextSection;
    private TextView freeTextCount;
    private ImageButton expandButton;
    private ImageButton collapseButton;
    private LinearLayout detailsSection;
    private TextView answerText;
    /**
     * Read by collapse to choose between the answered and unanswered layout.
     */
    private boolean answered = false;
    /**
     * When true, expanding also shows the confirm button.
     */
    private boolean confirmShownOnExpand = false;
    /**
     * When true, expanding hides the collapse button again right after showing it.
     */
    private boolean collapseHiddenOnExpand = false;
    /**
     * Stays null until setFreeTextAreaMaxLength is called; while null, the counter is never
     * written.
     */
    private Integer freeTextMaxLength;
    /**
     * Null means no style has been set; expanding then shows the button-style radio group.
     */
    private ConsentPrompt.OptionStyle currentOptionStyle;

    //</editor-fold>

    //<editor-fold desc="event handlers">

    private RadioGroup.OnCheckedChangeListener optionRadioListener;
    /**
     * Caller listeners, which may be null; the relays check before forwarding.
     */
    private RadioGroup.OnCheckedChangeListener optionRadioListListener;

    /**
     * Shows the details, collapse button and, unless another option style is set, radio buttons,
     * then applies the per-row overrides.
     * The collapseHiddenOnExpand check must come after the collapse button is made visible, or the
     * override would be undone.
     */
    private View.OnClickListener expandClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            detailsSection.setVisibility(VISIBLE);
            collapseButton.setVisibility(VISIBLE);
            expandButton.setVisibility(GONE);
            // Null and Buttons both pass this test, so a row with no style set still shows the
            // button group on expand.
            if (currentOptionStyle != ConsentPrompt.OptionStyle.Dropdown
                    && currentOptionStyle != ConsentPrompt.OptionStyle.Multiselect) {
                optionRadioGroup.setVisibility(VISIBLE);
            }
            if (confirmShownOnExpand) confirmButton.setVisibility(VISIBLE);
            if (collapseHiddenOnExpand) collapseButton.setVisibility(GONE);
        }
    };

    private View.OnClickListener collapseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same rules as calling collapse directly, including the answered check.
            collapse(); // expanded to collapsed
        }
    };
    // relays that forward to the currently set listeners
    private RadioGroup.OnCheckedChangeListener optionRadioChangeRelay = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // With no listener set, the change is simply dropped.
            if (optionRadioListener != null) {
                optionRadioListener.onCheckedChanged(group, checkedId);
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener optionRadioListChangeRelay = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (optionRadioListListener != null) {
                optionRadioListListener.onCheckedChanged(group, checkedId);
            }
        }
    };

    //</editor-fold>

}
