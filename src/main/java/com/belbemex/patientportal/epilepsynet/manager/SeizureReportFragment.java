package com.belbemex.patientportal.epilepsynet.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.graphnethealth.mygmphr.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.MultiSelectDialog;
import unnamed.TimePickerDialogBuilder;

/**
 * One page of the seizure report. Every answer is written straight into activity.seizureReport as it
 * changes. onCreateView restores the fields from that same object when the view is rebuilt.
 */
public class SeizureReportFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MultiSelectDialog.SelectionListener, TimePickerDialogBuilder.OnTimeSetListener {
    /**
     * Needs all three parts, in this order, with single spaces, so "1d 2h 3m" matches but "2h 3m"
     * or "1d 2h 3m " do not; each group captures only the digits.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("(?:([\\d]+)d )(?:([\\d]+)h )(?:([\\d]+)m)");

    /**
     * Fixed choices shown in the other-illness picker; the picker is rebuilt from this array in
     * each onCreateView.
     */
    private static final String[] OTHER_ILLNESS_OPTIONS = {
            "Cold",
            "Urinary Infection"
    };
    /**
     * Fixed choices shown in the who-witnessed picker, set up the same way as the other-illness
     * picker.
     */
    private static final String[] WHO_WITNESSED_OPTIONS = {
            "Relative",
            "Carer"
    };
    /**
     * Set in onAttach and read by every handler; its seizureReport is the only place answers are
     * kept, so the view fields below can be rebuilt without losing data.
     */
    private EpilepsyManagerActivity activity;
    private RadioButton singleSeizureNoButton;
    private RadioGroup newMedGroup;
    private LinearLayout otherIllnessLayout;
    private TextView otherIllnessValue;
    private MultiSelectDialog otherIllnessPicker;
    private RadioGroup seizureTimesGroup;
    private RadioGroup loseAwareGroup;
    private LinearLayout recoveryTimeLayout;
    private TextView recoveryTimeValue;
    private TimePickerDialogBuilder durationDialog;
    private LinearLayout informationLayout;
    private Button infoContinueButton;
    private Button skipSubmitButton;
    private Button submitButton;
    private EditText newMedOthersEdit;
    private TextView seizureTimesValue;
    private RadioGroup rescueGroup;
    private LinearLayout witnessLayout;
    private TextView witnessValue;
    private MultiSelectDialog witnessPicker;
    private ImageButton videoButton;
    private RadioGroup videoGroup;
    private EditText notesEdit;
    private TextInputLayout notesLayout;
    private RadioGroup anyWitnessGroup;

    /**
     * Looks up every view by id and registers this fragment as its click or checked-change
     * listener, so onCreateView must call it before restoring answers, and the restore calls to
     * RadioGroup.check already go through onCheckedChanged.
     */
    private void bindViews(View parent) {
        newMedGroup = parent.findViewById(R.id.rgNewMed);
        otherIllnessLayout = parent.findViewById(R.id.llOtherIllness);
        otherIllnessValue = parent.findViewById(R.id.tvOtherIllnessVal);
        seizureTimesGroup = parent.findViewById(R.id.rgSeizureTimes);
        loseAwareGroup = parent.findViewById(R.id.rgLoseAware);
        recoveryTimeLayout = parent.findViewById(R.id.llRecoveryTime);
        recoveryTimeValue = parent.findViewById(R.id.tvRecoveryTimeVal);

        submitButton = parent.findViewById(R.id.btnSubmit);
        informationLayout = parent.findViewById(R.id.flInformation);
        infoContinueButton = parent.findViewById(R.id.btnInfoContinue);
        skipSubmitButton = parent.findViewById(R.id.btnSkipNSubmit);

        newMedOthersEdit = parent.findViewById(R.id.etNewMedOthers);

        otherIllnessLayout.setOnClickListener(this);
        recoveryTimeLayout.setOnClickListener(this);
        infoContinueButton.setOnClickListener(this);
        skipSubmitButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        newMedGroup.setOnCheckedChangeListener(this);
        seizureTimesGroup.setOnCheckedChangeListener(this);
        loseAwareGroup.setOnCheckedChangeListener(this);

        seizureTimesValue = parent.findViewById(R.id.tvSeizureTimesVal);
        rescueGroup = parent.findViewById(R.id.rgRescue);
        witnessLayout = parent.findViewById(R.id.llWitness);
        witnessValue = parent.findViewById(R.id.tvWitnessVal);
        videoButton = parent.findViewById(R.id.ibtnVideo);
        videoGroup = parent.findViewById(R.id.rgVideo);
        singleSeizureNoButton = parent.findViewById(R.id.rbSingleSeizureNo);
        notesEdit = parent.findViewById(R.id.etNotes);
        notesLayout = parent.findViewById(R.id.ilNotes);
        anyWitnessGroup = parent.findViewById(R.id.rgAnyWitness);

        anyWitnessGroup.setOnCheckedChangeListener(this);
        witnessLayout.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        singleSeizureNoButton.setOnClickListener(this);
        informationLayout.setOnClickListener(this);
        rescueGroup.setOnCheckedChangeListener(this);
        videoGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the label text for a picker result, e.g. ["Cold", "Carer"] becomes "Cold, Carer",
     * with the separator added only between items; an empty list shows the not-selected string
     * instead.
     */
    private String joinList(ArrayList<String> list) {
        if (list.isEmpty()) {
            return getResources().getString(R.string.epilepsy_report_not_selected);
        } else {
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Takes no arguments bundle, because every answer is read back from the activity's
     * seizureReport.
     */
    public static SeizureReportFragment newInstance() {
        return new SeizureReportFragment();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTimeSet(DialogInterface dialog, int hours, int minutes, int seconds) {
        // The result is the hours, minutes and seconds in that order, e.g. hours 2, minutes 30,
        // seconds 15 gives "2d 30h 15m", which is the text parseDuration expects.
        activity.seizureReport.seizureBactToNormalDuration = formatDuration(seconds, minutes, hours);
        showDuration();
    }

    /**
     * Returns the three numbers in the order they appear in the text, e.g. "2d 30h 15m" gives {2,
     * 30, 15}; null or text that does not match the whole pattern gives {0, 0, 0}.
     */
    public int[] parseDuration(String duration) {
        if (duration == null) {
            return new int[]{0, 0, 0};
        }
        Matcher matcher = DURATION_PATTERN.matcher(duration);
        if (matcher.matches()) {
            return new int[]{Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3))};
        } else {
            return new int[]{0, 0, 0};
        }
    }

    /**
     * Writes the first argument after the "m" and the last before the "d", so the text reads
     * hours, minutes, seconds from left to right, matching the group order of DURATION_PATTERN.
     */
    public String formatDuration(int seconds, int minutes, int hours) {
        return hours + "d " + minutes + "h " + seconds + "m";
    }

    /**
     * Copies the stored duration into the recovery label; when none is stored the label keeps
     * whatever text it already has.
     */
    @SuppressLint("SetTextI18n")
    public void showDuration() {
        String seizureBactToNormalDuration = activity.seizureReport.seizureBactToNormalDuration;
        if (seizureBactToNormalDuration != null) {
            recoveryTimeValue.setText(seizureBactToNormalDuration);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to be an EpilepsyManagerActivity, otherwise this cast throws
        // ClassCastException. onCreateView relies on this field being set, because it reads
        // activity.seizureReport.
        activity = (EpilepsyManagerActivity) getActivity();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every radio change first hides the keyboard and clears focus, so text fields stop
        // editing before the report changes.
        activity.hideKeyboard();
        activity.clearCurrentFocus();
        if (group == newMedGroup) {
            // Each group's answer is true only for its Yes id; the No id, or -1 after a group is
            // cleared, gives false.
            boolean medsUsed = checkedId == R.id.rbNewMedYes;
            activity.seizureReport.seizureNewMeds = medsUsed;
            newMedOthersEdit.setVisibility(activity.seizureReport.seizureNewMeds ? View.VISIBLE : View.GONE);
            // Answering "No" drops any typed medication text. Switching back to "Yes" starts from
            // the still-filled field, and the report takes that text again.
            if (!medsUsed) {
                activity.seizureReport.newMedOthers = null;
            } else if (activity.seizureReport.newMedOthers == null && newMedOthersEdit.length() > 0) {
                activity.seizureReport.newMedOthers = newMedOthersEdit.getText().toString();
            }
        } else if (group == seizureTimesGroup) {
            // Yes clears both the stored cluster count and its label, so a single seizure never
            // keeps an old count; No leaves any count in place.
            activity.seizureReport.singleSeizureStatus = checkedId == R.id.rbSingleSeizureYes;
            if (activity.seizureReport.singleSeizureStatus) {
                activity.seizureReport.seizureClusteredTimes = null;
                seizureTimesValue.setText(null);
            }
        } else if (group == loseAwareGroup) {
            activity.seizureReport.seizureLoseAwareness = checkedId == R.id.rbLoseAwareYes;
        } else if (group == rescueGroup) {
            activity.seizureReport.seizureRescueMedsNeededStatus = checkedId == R.id.rbRescueYes;
        } else if (group == videoGroup) {
            activity.seizureReport.seizureVideoCaptured = checkedId == R.id.rbVideoYes;
        } else if (group == anyWitnessGroup) {
            // No hides the witness row and drops the stored witnesses; Yes only shows the row
            // again and does not bring back earlier choices.
            activity.seizureReport.seizureWitnessPresent = checkedId == R.id.rbAnyWitnessYes;
            if (activity.seizureReport.seizureWitnessPresent) {
                witnessLayout.setVisibility(View.VISIBLE);
            } else {
                witnessLayout.setVisibility(View.GONE);
                activity.seizureReport.seizureWhoWitnessed = null;
            }
        }
    }

    @Override
    public void onClick(View source) {
        // Like onCheckedChanged, every click first hides the keyboard and clears focus, whatever
        // the source.
        activity.hideKeyboard();
        activity.clearCurrentFocus();
        if (source == submitButton) {
            activity.onSubmitRequested();
        } else if (source == skipSubmitButton) {
            activity.showSubmitDialog();
        } else if (source == otherIllnessLayout) {
            otherIllnessPicker.show();
        } else if (source == recoveryTimeLayout) {
            // The dialog is filled with the parsed values only when a duration exists; otherwise
            // it opens with whatever initial time the builder already holds.
            String seizureBactToNormalDuration = activity.seizureReport.seizureBactToNormalDuration;
            if (seizureBactToNormalDuration != null) {
                int[] duration = parseDuration(seizureBactToNormalDuration);
                durationDialog.withInitialTime(duration[0], duration[1], duration[2]);
            }
            // A new dialog is created from the builder on each click, and its result comes back
            // through onTimeSet.
            durationDialog.create().show();
        } else if (source == infoContinueButton) {
            // Hides the information panel only for this view; onCreateView shows or hides it again
            // each time the view is rebuilt.
            informationLayout.setVisibility(View.GONE);
        } else if (source == witnessLayout) {
            witnessPicker.show();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ep_main_seizure_report2, container, false);

        bindViews(root);

        // Becomes true when any stored answer is restored below, and then the information panel is
        // hidden.
        boolean hasInstanceState = false;

        // The pickers and the duration builder are created again with each view, so their
        // selections come only from the restore steps below.
        otherIllnessPicker = new MultiSelectDialog(activity, true);
        otherIllnessPicker.addOptions(OTHER_ILLNESS_OPTIONS);
        otherIllnessPicker.setOtherShown(true);
        otherIllnessPicker.setConfirmListener(this);
        // Typed "other" entries in this picker are cut off at 150 characters, the same limit used
        // for the medication text and the witness picker.
        otherIllnessPicker.setOtherFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

        newMedOthersEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

        durationDialog = new TimePickerDialogBuilder(activity);
        // Passes this fragment as the listener, and onTimeSet stores the chosen time.
        durationDialog.withTitle("OK", this);
        durationDialog.setNegativeButton("Cancel", null);
        durationDialog.setTitle(R.string.epilepsy_report_recovery);

        witnessPicker = new MultiSelectDialog(activity, true);
        witnessPicker.addOptions(WHO_WITNESSED_OPTIONS);
        witnessPicker.setOtherShown(true);
        witnessPicker.setConfirmListener(this);
        witnessPicker.setOtherFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

        // This 500 and the 500 in the hint counter below are separate literals, so changing the
        // limit means changing both.
        InputFilter[] notesInputFilter = new InputFilter[]{new InputFilter.LengthFilter(500)};
        notesEdit.setFilters(notesInputFilter);
        notesEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows the notes label followed by a live count, e.g. 42 typed
                // characters give "( 42 / 500 )" in white, and it is rebuilt on every change.
                Spanned text = Html.fromHtml(getResources().getString(R.string.epilepsy_report_notes) +
                        String.format(" ( <font color='white'> %d / %d </font> )", s.length(), 500));
                notesLayout.setHint(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Restoring goes through RadioGroup.check, which fires onCheckedChanged on a freshly
        // inflated group and writes the same value back into the report.
        Boolean seizureNewMeds = activity.seizureReport.seizureNewMeds;
        if (seizureNewMeds != null) {
            newMedGroup.check(seizureNewMeds ? R.id.rbNewMedYes : R.id.rbNewMedNo);
            // Runs after check, so a restored "Yes" with stored text shows that text, while the
            // text watcher added later does not fire for this setText.
            newMedOthersEdit.setText(activity.seizureReport.newMedOthers);
            hasInstanceState = true;
        }

        if (activity.seizureReport.seizureOtherIllness != null) {
            // The stored list is copied into a HashSet, so the picker gets the items without their
            // list order.
            otherIllnessPicker.setSelection(new HashSet<>(activity.seizureReport.seizureOtherIllness), true);
            hasInstanceState = true;
        }
        Boolean singleSeizureStatus = activity.seizureReport.singleSeizureStatus;
        if (singleSeizureStatus != null) {
            seizureTimesGroup.check(singleSeizureStatus ? R.id.rbSingleSeizureYes : R.id.rbSingleSeizureNo);
            // A restored "Yes" to single seizure does not count as restored state; only "No" keeps
            // the information panel hidden.
            if (!activity.seizureReport.singleSeizureStatus) {
                hasInstanceState = true;
            }
        }
        if (activity.seizureReport.seizureLoseAwareness != null) {
            loseAwareGroup.check(activity.seizureReport.seizureLoseAwareness ? R.id.rbLoseAwareYes : R.id.rbLoseAwareNo);
            hasInstanceState = true;
        }
        // Only the label is restored here; the duration dialog is filled from the stored text when
        // it is opened.
        if (activity.seizureReport.seizureBactToNormalDuration != null) {
            showDuration();
            hasInstanceState = true;
        }
        if (activity.seizureReport.seizureRescueMedsNeededStatus != null) {
            rescueGroup.check(activity.seizureReport.seizureRescueMedsNeededStatus ? R.id.rbRescueYes : R.id.rbRescueNo);
            hasInstanceState = true;
        }
        if (activity.seizureReport.seizureVideoCaptured != null) {
            videoGroup.check(activity.seizureReport.seizureVideoCaptured ? R.id.rbVideoYes : R.id.rbVideoNo);
            hasInstanceState = true;
        }
        if (activity.seizureReport.seizureWhoWitnessed != null) {
            witnessPicker.setSelection(new HashSet<>(activity.seizureReport.seizureWhoWitnessed), true);
            hasInstanceState = true;
        }
        if (activity.seizureReport.seizureNotes != null) {
            notesEdit.setText(activity.seizureReport.seizureNotes);
            hasInstanceState = true;
        }

        if (activity.seizureReport.seizureClusteredTimes != null) {
            // The empty string in front turns the stored count into label text.
            seizureTimesValue.setText("" + activity.seizureReport.seizureClusteredTimes);
            hasInstanceState = true;
        }

        // Added only after the restore steps, so restoring the text above does not write back into
        // the report; from now on every edit replaces newMedOthers.
        newMedOthersEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                activity.seizureReport.newMedOthers = s.toString();
            }
        });

        // Added after the restore, like the medication watcher; each edit replaces seizureNotes
        // with the full current text.
        notesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                activity.seizureReport.seizureNotes = s.toString();
            }
        });

        // Skip the information panel when answers were already restored
        if (hasInstanceState) {
            informationLayout.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onConfirm(MultiSelectDialog dialog, ArrayList<String> result) {
        activity.hideKeyboard();
        activity.clearCurrentFocus();
        String str = joinList(result);
        if (dialog == otherIllnessPicker) {
            otherIllnessValue.setText(str);
            // Stores the list instance passed to this callback directly in the report.
            activity.seizureReport.seizureOtherIllness = result;
        } else if (dialog == witnessPicker) {
            witnessValue.setText(str);
            // The witness list is stored the same way; an empty list shows the not-selected label
            // but is still stored as an empty list rather than null.
            activity.seizureReport.seizureWhoWitnessed = result;
        }
    }

    /**
     * Has no effect; chosen durations are handled in onTimeSet.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
