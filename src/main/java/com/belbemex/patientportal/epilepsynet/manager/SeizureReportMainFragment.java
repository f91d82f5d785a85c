/*
 * Collects a seizure report form and writes each answer straight into the host activity's shared
 * seizureReport object. Tapping a row opens a date-time picker or a MultiSelectDialog, and their
 * confirm callbacks format the answer into that row's text and store the list in the report. The
 * activity question is a paged set of icon buttons: choosing one animates an icon popup, and
 * choosing "Other" shows a free-text field whose text replaces the stored activity list.
 * onCreateView builds the dialogs and then restores any answers already in the report, hiding the
 * intro panel if it finds one. The continue button checks that every answer is present before
 * asking the activity to show the details screen.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ui.ViewMoveAnimator;
import com.belbemex.core.views.ViewPagerDotIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.DateTimePickerDialog;
import unnamed.MultiSelectDialog;

/**
 * Seizure report main page.
 *
 */
public class SeizureReportMainFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, MultiSelectDialog.ChangeListener,
        MultiSelectDialog.SelectionListener, EpilepsyDoingViewPager.OnSelectionChangedListener,
        DateTimePickerDialog.DateTimeSelectionListener, TextWatcher {

    /**
     * When true, the continue button still moves on to the details screen after the
     * incomplete-answers toast; when false, an incomplete form stays on this page.
     */
    private static boolean autoSubmit = false;

    /**
     * doingOptions and doingIcons are parallel arrays: index i in each describes the same pager
     * button, so both must keep the same length (12) and order. The literal "Other" is matched by
     * onSelectionChanged, afterTextChanged and the restore code, so its spelling must not change.
     */
    private static final String[] doingOptions = {"Drive", "Cook", "Bath", "Sleep", "Walk",
            "Run", "Swim", "Workout", "TV", "Computer", "Game", "Other"};
    private static final Integer[] doingIcons = {R.drawable.ic_action_car, R.drawable.ic_action_cooker,
            R.drawable.ic_action_shower_and_tub, R.drawable.ic_action_sleeping_in_bed,
            R.drawable.ic_action_walking, R.drawable.ic_action_running, R.drawable.ic_action_swimming,
            R.drawable.ic_action_bench_press_filled, R.drawable.ic_action_widescreen_tv,
            R.drawable.ic_action_laptop, R.drawable.ic_action_controller, R.drawable.ic_action_question_mark};
    /**
     * "Not Applicable" is matched literally by the MultiSelectDialog selection callback to keep it
     * apart from the other choices. This applies to the trigger, injury and help lists, which all
     * contain it.
     */
    private static final String[] triggerOptions = {"Not Applicable", "Alcohol", "Constipation", "Excitement", "Headache",
            "Hot Weather", "Lack of Sleep", "Menstruation", "Stress", "Tiredness", "Underlying Illness"};
    private static final String[] durationOptions = {"Up to 1 min", "Up to 3 min", "Up to 5 min", "Over 5 min"};
    private static final String[] injuryOptions = {"Not Applicable", "Tongue", "Teeth", "Blue (Cyanosis)",
            "Burn", "Incontinent", "Fall", "Cuts and Bruises", "Fracture"};
    private static final String[] helpOptions = {"Not Applicable", "Ambulance Called", "Went to Hospital", "Admitted",
            "Contacted GP", "Contacted Epilepsy Service"};

    /**
     * Set in onAttach. It holds the seizureReport that every callback here reads and writes, so
     * answers outlive this fragment's views.
     */
    private EpilepsyManagerActivity activity;

    private LinearLayout dateTimeLayout;
    private LinearLayout typeLayout;
    private LinearLayout triggersLayout;
    private EpilepsyDoingViewPager doingPager;
    private ViewPagerDotIndicator doingPagerIndicator;
    private EditText doingOthersInput;
    private LinearLayout injuryLayout;
    private LinearLayout durationLayout;

    private LinearLayout outcomeLayout;
    private RadioGroup missedMedGroup;
    private EditText missedMedOthersInput;
    private Button reportContinueButton;
    private LinearLayout informationLayout;
    private Button infoContinueButton;

    private TextView dateTimeValue;
    private TextView typeValue;
    private TextView triggersValue;
    private TextView durationValue;
    private TextView injuryValue;
    private TextView outcomeValue;

    /**
     * Built fresh in each onCreateView, because they need the attached activity as their context.
     */
    private DateTimePickerDialog dateTimeDialog;
    private MultiSelectDialog seizureTypeSelector;
    private MultiSelectDialog triggerSelector;
    private MultiSelectDialog durationSelector;
    private MultiSelectDialog injurySelector;
    private MultiSelectDialog helpSelector;

    /**
     * The popup base, backdrop, title, image and close button make up the overlay shown when an
     * activity button is turned on.
     */
    private FrameLayout doingPopupBase;
    private FrameLayout popupBackground;
    private TextView doingPopupTitle;
    private ImageView doingPopupImage;
    private ImageButton doingCloseButton;

    /**
     * True while the popup move animation runs, so another selection during that time does not
     * start a second animation. onAnimationEnd clears it.
     */
    private boolean popupAnimating;

    /**
     * Every tappable row, both continue buttons and the popup close button send clicks to onClick.
     * The radio group sends changes to onCheckedChanged, and both text fields send edits to
     * afterTextChanged.
     */
    private void bindViews(View fragmentView) {
        dateTimeLayout = (LinearLayout) fragmentView.findViewById(R.id.llDateTime);
        dateTimeValue = (TextView) fragmentView.findViewById(R.id.tvDateTimeVal);
        typeLayout = (LinearLayout) fragmentView.findViewById(R.id.llType);
        typeValue = (TextView) fragmentView.findViewById(R.id.tvTypeVal);
        triggersLayout = (LinearLayout) fragmentView.findViewById(R.id.llTriggers);
        triggersValue = (TextView) fragmentView.findViewById(R.id.tvTriggersVal);
        doingPager = (EpilepsyDoingViewPager) fragmentView.findViewById(R.id.vpDoing);
        doingPagerIndicator = (ViewPagerDotIndicator) fragmentView.findViewById(R.id.vpiDoing);
        doingOthersInput = (EditText) fragmentView.findViewById(R.id.etDoingOthers);
        durationLayout = (LinearLayout) fragmentView.findViewById(R.id.llDuration);
        durationValue = (TextView) fragmentView.findViewById(R.id.tvDurationVal);
        injuryLayout = (LinearLayout) fragmentView.findViewById(R.id.llInjury);
        injuryValue = (TextView) fragmentView.findViewById(R.id.tvInjuryVal);
        outcomeLayout = (LinearLayout) fragmentView.findViewById(R.id.llOutcome);
        outcomeValue = (TextView) fragmentView.findViewById(R.id.tvOutComeVal);
        missedMedGroup = (RadioGroup) fragmentView.findViewById(R.id.swMissedLateMed);
        missedMedOthersInput = (EditText) fragmentView.findViewById(R.id.etMissLateOthers);
        reportContinueButton = (Button) fragmentView.findViewById(R.id.btnReportContinue);
        informationLayout = (LinearLayout) fragmentView.findViewById(R.id.flInformation);
        infoContinueButton = (Button) fragmentView.findViewById(R.id.btnInfoContinue);

        doingPopupBase = (FrameLayout) fragmentView.findViewById(R.id.flDoingPopupBase);
        popupBackground = (FrameLayout) fragmentView.findViewById(R.id.flPopupBg);
        doingPopupTitle = (TextView) fragmentView.findViewById(R.id.tvDoingPopupTitle);
        doingPopupImage = (ImageView) fragmentView.findViewById(R.id.imgDoingPopup);
        doingCloseButton = (ImageButton) fragmentView.findViewById(R.id.ibtnDoingClose);
        doingCloseButton.setOnClickListener(this);

        reportContinueButton.setOnClickListener(this);
        infoContinueButton.setOnClickListener(this);

        dateTimeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        triggersLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        injuryLayout.setOnClickListener(this);
        outcomeLayout.setOnClickListener(this);
        // onClick has no branch for informationLayout, so registering a listener only makes the
        // panel clickable, and its taps are consumed instead of reaching the views behind it.
        informationLayout.setOnClickListener(this);

        missedMedGroup.setOnCheckedChangeListener(this);
        missedMedOthersInput.addTextChangedListener(this);
        doingOthersInput.addTextChangedListener(this);

        //prevent clicks to the background
        doingPopupBase.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so views under the open popup receive none.
                return true;
            }
        });
    }

    /**
     * Joins the entries with ", " in list order. For example, ["Stress", "Headache"] gives
     * "Stress, Headache", and an empty list gives the not-selected string resource. The list must
     * not be null.
     */
    private String joinSelections(ArrayList<String> selections) {
        if (selections.isEmpty()) {
            return getResources().getString(R.string.epilepsy_report_not_selected);
        }

        StringBuilder stringBuilder = new StringBuilder();

        Iterator<String> itor = selections.iterator();
        while (itor.hasNext()) {
            stringBuilder.append(itor.next());
            if (itor.hasNext()) {
                stringBuilder.append(", ");
            }
        }

        return stringBuilder.toString();
    }

    public SeizureReportMainFragment() {
    }

    public static SeizureReportMainFragment newInstance() {
        SeizureReportMainFragment fragment = new SeizureReportMainFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casting here means only EpilepsyManagerActivity can host this fragment; it must expose
        // seizureReport and getData.
        activity = (EpilepsyManagerActivity) getActivity();
    }

    /**
     * Runs on each change in the activity pager. If "Other" is among the selections, the stored
     * list is replaced by one entry holding the free text, so any other chosen activities are not
     * stored. Otherwise the pager's list is stored as it is, and it may be null.
     */
    @Override
    public synchronized void onSelectionChanged(final EpilepsyDoingButton selectedButton, List<String> selectedOptions) {
        if (selectedOptions != null && selectedOptions.contains("Other")) {
            activity.seizureReport.seizureDoingAtTime = new ArrayList<String>();
            activity.seizureReport.seizureDoingAtTime.add(doingOthersInput.getText().toString());
        } else {
            activity.seizureReport.seizureDoingAtTime = selectedOptions;
        }

        // The popup opens only when the changed button was turned on and no animation is running.
        // The popup has just been made visible, so the one-shot layout listener waits for its
        // layout pass before ViewMoveAnimator moves the image from the button into the popup. The
        // listener removes itself first so it runs only once.
        if (selectedButton != null && selectedButton.isChecked() && !popupAnimating) {
            popupAnimating = true;
            doingPopupBase.setVisibility(View.VISIBLE);
            doingPopupBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    doingPopupBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ValueAnimator moveAnimator = ViewMoveAnimator
                            .createMoveAnimator(selectedButton.toggleButton, doingPopupImage);
                    moveAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            popupBackground.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            popupAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    moveAnimator.start();
                }
            });
            // Title and icon are set at once, so they are in place before the layout pass starts
            // the animation.
            doingPopupTitle.setText(selectedButton.getAction());
            doingPopupImage.setImageResource(selectedButton.getIconResId());
        }

        // The free-text field is visible exactly when "Other" is selected and hidden otherwise,
        // including when the selection is null.
        doingOthersInput.setVisibility((selectedOptions != null && selectedOptions.contains("Other")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after edits to either text field. The reason is saved only while missed meds is
     * answered Yes. If "Other" is selected in the pager, the activity list is rebuilt from the
     * free-text field, whichever field was edited.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // save user input text
        Boolean missed = activity.seizureReport.seizureMissedMeds;
        if (missed != null && missed.booleanValue() == true){
            activity.seizureReport.seizureMissedMedsReason = missedMedOthersInput.getText().toString();
        }
        if(doingPager.getSelectedOptions().contains("Other")){
            activity.seizureReport.seizureDoingAtTime = new ArrayList<String>();
            activity.seizureReport.seizureDoingAtTime.add(doingOthersInput.getText().toString());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound, the dialogs are built, and only then are stored
        // answers pushed into the dialogs and pager.
        final View fragmentView = inflater.inflate(R.layout.fragment_ep_main_seizure_report, container, false);
        bindViews(fragmentView);

        dateTimeDialog = new DateTimePickerDialog(activity, this);
        dateTimeDialog.limitMaxToNow();

        seizureTypeSelector = new MultiSelectDialog(activity,false);
        seizureTypeSelector.setConfirmListener(this);
        // Seizure type choices are the registered seizure types, in their stored order.
        String[] types = new String[activity.getData().answers.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = activity.getData().answers.get(i).question;
        }
        seizureTypeSelector.addOptions(types);

        triggerSelector = new MultiSelectDialog(activity, false);
        triggerSelector.setConfirmListener(this);
        triggerSelector.addOptions(triggerOptions);
        triggerSelector.setOtherShown(true);
        triggerSelector.setChangeListener(this);
        // Free text typed under "Other" is capped at 150 characters here. The same cap is applied
        // to the activity and missed-meds text fields.
        triggerSelector.setOtherFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});

        // Passes the parallel arrays as lists so each button gets its label and icon by index. The
        // indicator is attached after the options exist.
        doingPager.setOptions(Arrays.asList(doingOptions), Arrays.asList(doingIcons));
        doingPager.setOnSelectionChangedListener(this);
        doingPagerIndicator.setViewPager(doingPager);
        doingOthersInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});

        durationSelector = new MultiSelectDialog(activity, true);
        durationSelector.setConfirmListener(this);
        durationSelector.addOptions(durationOptions);

        injurySelector = new MultiSelectDialog(activity, false);
        injurySelector.setConfirmListener(this);
        injurySelector.addOptions(injuryOptions);
        injurySelector.setOtherShown(true);
        injurySelector.setChangeListener(this);
        injurySelector.setOtherFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});

        helpSelector = new MultiSelectDialog(activity, false);
        helpSelector.setConfirmListener(this);
        helpSelector.addOptions(helpOptions);
        helpSelector.setOtherShown(true);
        helpSelector.setChangeListener(this);
        helpSelector.setOtherFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});


        missedMedOthersInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});

        // Becomes true if any answer is restored from the report. The intro panel is then hidden
        // so a returning user goes straight to the form.
        boolean hasContent = false;

        if (activity.seizureReport.seizureDataTime != null) {
            hasContent = true;
            dateTimeDialog.setDateTime(activity.seizureReport.seizureDataTime, true);
        }

        if (activity.seizureReport.seizureType != null) {
            hasContent = true;
            // Each stored list is copied into a HashSet for setSelection, which drops duplicate
            // entries and does not keep order.
            HashSet seizureTypes = new HashSet(activity.seizureReport.seizureType);
            seizureTypeSelector.setSelection(seizureTypes, true);
        }

        if (activity.seizureReport.triggerDescription != null) {
            hasContent = true;
            HashSet triggers = new HashSet(activity.seizureReport.triggerDescription);
            triggerSelector.setSelection(triggers, true);
        }

        if (activity.seizureReport.seizureDuration != null) {
            hasContent = true;
            HashSet durations = new HashSet(activity.seizureReport.seizureDuration);
            durationSelector.setSelection(durations, true);
        }

        if (activity.seizureReport.seizureInjuryYourself != null) {
            hasContent = true;
            HashSet injuries = new HashSet(activity.seizureReport.seizureInjuryYourself);
            injurySelector.setSelection(injuries, true);
        }

        if (activity.seizureReport.seizureHelpNeeded != null) {
            hasContent = true;
            HashSet helps = new HashSet(activity.seizureReport.seizureHelpNeeded);
            helpSelector.setSelection(helps, true);
        }

        // Removing the known option names leaves only free text. For example, ["Walk","Cook"]
        // leaves an empty set, so the pager reselects those buttons. ["fell at work"] leaves that
        // entry, so "Other" is selected and the first stored entry goes into the text field. That
        // setText also fires afterTextChanged, which stores the same single-entry list again.
        if (activity.seizureReport.seizureDoingAtTime != null) {
            HashSet doing = new HashSet(activity.seizureReport.seizureDoingAtTime);
            List<String> list = Arrays.asList(doingOptions);
            doing.removeAll(list);
            if(doing.isEmpty()){
                doingPager.updateSelection(activity.seizureReport.seizureDoingAtTime, true);
            }else{
                doingPager.selectOption("Other", true);
                doingOthersInput.setText(activity.seizureReport.seizureDoingAtTime.get(0));
            }
            hasContent = true;
        }

        if (activity.seizureReport.seizureMissedMeds != null) {
            hasContent = true;
            // check() fires onCheckedChanged, which stores the same answer again and shows or
            // hides the reason field. On No it also clears the stored reason, so the setText below
            // then receives null.
            missedMedGroup.check(activity.seizureReport.seizureMissedMeds ? R.id.btnMissedLateMedYes : R.id.btnMissedLateMedNo);
            missedMedOthersInput.setText(activity.seizureReport.seizureMissedMedsReason);
        }

        // Hides the intro panel only when something was restored. For a new report it stays until
        // infoContinueButton is tapped.
        if (hasContent) {
            informationLayout.setVisibility(View.GONE);
        }

        return fragmentView;
    }

    /**
     * Stores true for the Yes button and false for any other checked id. Answering No hides the
     * reason field and discards the stored reason, so a later Yes starts from whatever the field
     * still shows.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.seizureReport.seizureMissedMeds = checkedId == R.id.btnMissedLateMedYes;
        if (activity.seizureReport.seizureMissedMeds) {
            missedMedOthersInput.setVisibility(View.VISIBLE);
        } else {
            missedMedOthersInput.setVisibility(View.GONE);
            activity.seizureReport.seizureMissedMedsReason = null;
        }
    }

    /**
     * Each row opens its own dialog. The dialogs report back through onDateTimeSet,
     * onClearRequested and onConfirm, not through this method.
     */
    @Override
    public void onClick(View v) {
        if (v == dateTimeLayout) {
            dateTimeDialog.show();
        } else if (v == typeLayout) {
            seizureTypeSelector.show();
        } else if (v == triggersLayout) {
            triggerSelector.show();
        } else if (v == durationLayout) {
            durationSelector.show();
        } else if (v == injuryLayout) {
            injurySelector.show();
        } else if (v == outcomeLayout) {
            helpSelector.show();
        } else if (v == reportContinueButton) {
            // Every list answer must be non-null and non-empty, the date must be set, and missed
            // meds must be answered. The missed-meds reason and the "Other" text are not checked,
            // so an empty "Other" entry still passes.
            if (activity.seizureReport.seizureDataTime == null
                    || activity.seizureReport.seizureType == null || activity.seizureReport.seizureType.isEmpty()
                    || activity.seizureReport.triggerDescription == null || activity.seizureReport.triggerDescription.isEmpty()
                    || activity.seizureReport.seizureDoingAtTime == null || activity.seizureReport.seizureDoingAtTime.isEmpty()
                    || activity.seizureReport.seizureDuration == null || activity.seizureReport.seizureDuration.isEmpty()
                    || activity.seizureReport.seizureInjuryYourself == null || activity.seizureReport.seizureInjuryYourself.isEmpty()
                    || activity.seizureReport.seizureHelpNeeded == null || activity.seizureReport.seizureHelpNeeded.isEmpty()
                    || activity.seizureReport.seizureMissedMeds == null) {
                Toast.makeText(activity, "Please complete all the questions.", Toast.LENGTH_LONG).show();
                if(autoSubmit) {
                    activity.showSeizureReportDetails();
                }
            } else {
                activity.showSeizureReportDetails();
            }
        } else if (v == infoContinueButton) {
            informationLayout.setVisibility(View.GONE);
        } else if (v == doingCloseButton) {
            doingPopupBase.setVisibility(View.GONE);
            popupBackground.setVisibility(View.GONE);
            doingPager.clearSelection(true);
        }
    }

    @Override
    public void onCancelRequested() {

    }

    /**
     * Clearing the date dialog empties the stored date and resets the row text; the report check
     * then fails until a new date is set.
     */
    @Override
    public void onClearRequested() {
        activity.seizureReport.seizureDataTime = null;
        dateTimeValue.setText(R.string.epilepsy_report_not_selected);
    }

    @Override
    public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {

    }

    @Override
    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {
        // GregorianCalendar months are zero-based, like DatePicker's, so the value passes straight
        // through; for example, 2 is March. Seconds are zero, and the default time zone is used.
        activity.seizureReport.seizureDataTime = new GregorianCalendar(year, month, day, hour, minute).getTime();
        dateTimeValue.setText(DateUtils.DATE_TIME_FORMAT.format(activity.seizureReport.seizureDataTime));
    }

    /**
     * The dialog's identity picks the report field, and the list instance the dialog passed is
     * stored as it is. An empty confirmation stores an empty list, which the continue check treats
     * as unanswered.
     */
    @Override
    public void onConfirm(MultiSelectDialog dialog, ArrayList<String> selectOptions) {
        String valueText = joinSelections(selectOptions);

        if (dialog == seizureTypeSelector) {
            typeValue.setText(valueText);
            activity.seizureReport.seizureType = selectOptions;
        } else if (dialog == triggerSelector) {
            triggersValue.setText(valueText);
            activity.seizureReport.triggerDescription = selectOptions;
        } else if (dialog == durationSelector) {
            durationValue.setText(valueText);
            activity.seizureReport.seizureDuration = selectOptions;
        } else if (dialog == injurySelector) {
            injuryValue.setText(valueText);
            activity.seizureReport.seizureInjuryYourself = selectOptions;
        } else if (dialog == helpSelector) {
            outcomeValue.setText(valueText);
            activity.seizureReport.seizureHelpNeeded = selectOptions;
        }
    }

    /**
     * Keeps "Not Applicable" apart from the other choices. The first branch runs when "Not
     * Applicable" itself changes and either it was just selected or other choices are selected.
     * The second branch runs when another choice changes while "Not Applicable" is selected. For
     * example, ticking "Stress" with {"Not Applicable"} selected applies {"Stress"}.
     */
    @Override
    public void onSelectionChanged(MultiSelectDialog dialog, String selectedChoice, boolean isSelected, ArrayList<String> currentSelections) {
        if ("Not Applicable".equals(selectedChoice) && (currentSelections.size() > 1 || isSelected)) {
            dialog.addSelection("Not Applicable", false);
        } else if (selectedChoice != null && !"Not Applicable".equals(selectedChoice) && currentSelections.contains("Not Applicable")) {
            HashSet<String> selections = new HashSet<>(currentSelections);
            selections.remove("Not Applicable");
            dialog.applySelection(selections, isSelected, false);
        }
    }
}
