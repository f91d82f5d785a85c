/*
 * Edits the seizure part of the shared registration data: a list of named seizure types with
 * descriptions, a count-per-unit frequency, and a multi-select pattern. Each row in typeList
 * matches the Answer at the same index in the data's answers list. Adding, editing and deleting
 * rows keeps the two lists aligned, and validate relies on that alignment to flag rows by index.
 * Dialog results are written straight into the host's RegistrationData, and refreshFrequency or
 * the pattern label then redraws the summary text. The dialogs and the restored rows are created
 * in onViewCreated, after bindViews has run in onCreateView.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.SlideGestureListener;
import com.belbemex.core.views.base.RapportContainerFrame;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.MultiSelectDialog;
import unnamed.NumberPickerDialogBuilder;

public class SeizureFragment extends Fragment implements View.OnClickListener, MultiSelectDialog.SelectionListener, NumberPickerDialogBuilder.OnNumberAndUnitSelectedListener {
    /**
     * Options offered by the pattern dialog. The ones the user picks are stored in the data's
     * medications list.
     */
    private static final String[] frequencies = new String[]{
            "Awake AM",
            "Awake PM",
            "Asleep"
    };

    private Activity activity;
    private SeizureHost host;

    // UI
    private LinearLayout typeList;
    private LinearLayout addTypeButton;
    private LinearLayout frequencyRow;
    private LinearLayout patternRow;
    private TextView frequencyValue;
    private TextView patternValue;
    private TextView descriptionView;
    private TextView titleView;
    private Space bottomSpace;
    private TextView frequencyTitle;
    private TextView typeTitle;

    // Dialogs
    private MultiSelectDialog patternDialog;
    private NumberPickerDialogBuilder frequencyDialog;

    @SuppressLint("ClickableViewAccessibility")
    private void addSeizureRow(boolean isNew, String defaultName, String defaultDesc) {
        final RapportContainerFrame row = (RapportContainerFrame) activity.getLayoutInflater().inflate(R.layout.item_epilepsy_reg_seizure_type, null);
        final SeizureRowHolder holder = new SeizureRowHolder(row);

        // Touches on the row are fed through a GestureDetector to this listener, which works on
        // the row's swipeBase with a 100 dp distance.
        SlideGestureListener slideGestureListener = new SlideGestureListener(holder.swipeBase, DensityScaler.dpToPx(100));
        slideGestureListener.setEnabled(true);

        row.setOnTouchListener(new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(activity, slideGestureListener);

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Caps typed input at 80 characters for the name and 150 for the description.
        holder.nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        holder.descField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

        // Texts are restored before the watchers below are attached, so filling a restored row
        // does not write back into its Answer.
        if (!isNew) {
            holder.nameField.setText(defaultName);
            holder.descField.setText(defaultDesc);
        }

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A one-dp bottom margin leaves a thin gap between stacked rows.
        lps.bottomMargin = DensityScaler.dpToPx(1);
        row.setLayoutParams(lps);

        typeList.addView(row);
        if (isNew) host.getData().answers.add(new RegistrationData.Answer());

        holder.nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears any "Cannot be Empty" error that validate set on this field.
                holder.nameField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The index is looked up on each change, not captured when the row is made,
                // because deleting an earlier row shifts later ones down. A result of -1 means
                // this row is no longer in the list.
                int index = typeList.indexOfChild(row);
                if (index == -1) return;

                RegistrationData.Answer answer = host.getData().answers.get(index);
                answer.question = holder.nameField.getText().toString();
            }
        });

        holder.descField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                holder.descField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int index = typeList.indexOfChild(row);
                if (index == -1) return;
                RegistrationData.Answer answer = host.getData().answers.get(index);
                answer.answer = holder.descField.getText().toString();
            }
        });

        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is taken before removeView so that the same position is removed from
                // answers. For example, deleting the second of three rows removes answers[1], and
                // the third row becomes index 1 in both lists.
                int index = typeList.indexOfChild(row);

                typeList.removeView(row);
                host.getData().answers.remove(index);
            }
        };

        holder.deleteButton.setOnClickListener(deleteListener);
        holder.deleteIcon.setOnClickListener(deleteListener);
    }

    private void bindViews(View root) {
        typeList = (LinearLayout) root.findViewById(R.id.llTypeList);
        addTypeButton = (LinearLayout) root.findViewById(R.id.llTypeAdd);
        frequencyRow = (LinearLayout) root.findViewById(R.id.llFrequency);
        frequencyValue = (TextView) root.findViewById(R.id.tvFrequencyVal);
        patternRow = (LinearLayout) root.findViewById(R.id.llPattern);
        patternValue = (TextView) root.findViewById(R.id.tvPatternVal);
        frequencyTitle = (TextView) root.findViewById(R.id.tvFrequencyTitle);
        typeTitle = (TextView) root.findViewById(R.id.tvTypeTitle);
        descriptionView = (TextView) root.findViewById(R.id.tvDescription);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        bottomSpace = (Space) root.findViewById(R.id.spBottom);

        addTypeButton.setOnClickListener(this);
        frequencyRow.setOnClickListener(this);
        patternRow.setOnClickListener(this);
    }

    private String joinNames(ArrayList<String> names) {
        // An empty list shows the "not selected" string instead of an empty label.
        if (names.isEmpty()) return getResources().getString(R.string.epilepsy_report_not_selected);

        StringBuilder builder = new StringBuilder();
        Iterator<String> it = names.iterator();
        while (it.hasNext()) {
            builder.append(it.next());
            // The separator goes only between names, so ["Awake AM", "Asleep"] becomes "Awake AM,
            // Asleep".
            if (it.hasNext()) builder.append(", ");
        }

        return builder.toString();
    }

    public static SeizureFragment newInstance() {
        return new SeizureFragment();
    }

    /**
     * This method and the hide and set methods below need bindViews to have run, or the view
     * fields are still null.
     */
    public void hideBottom() {
        bottomSpace.setVisibility(View.GONE);
    }

    public void hideFrequencyRow() {
        frequencyRow.setVisibility(View.GONE);
    }

    public void hideFrequencyTitle() {
        frequencyTitle.setVisibility(View.GONE);
    }

    public void hidePatternRow() {
        patternRow.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void hideTypeSection() {
        typeTitle.setVisibility(View.GONE);
        typeList.setVisibility(View.GONE);
        addTypeButton.setVisibility(View.GONE);
    }

    public void setDescription(String msg) {
        descriptionView.setText(msg);
    }

    @Override
    public void onSelected(DialogInterface dialog, int number, String unit) {
        // Stores the picked number as seizureCount and the picked unit as diagnosis, then redraws
        // the frequency label.
        RegistrationData data = host.getData();
        data.seizureCount = number;
        data.diagnosis = unit;

        refreshFrequency();
    }

    @SuppressLint("SetTextI18n")
    public void refreshFrequency() {
        RegistrationData info = host.getData();
        // The label is left unchanged until both parts are set. A count of 3 with unit U displays
        // "3 per U".
        if (info.seizureCount == null || info.diagnosis == null) return;
        frequencyValue.setText(info.seizureCount + " per " + info.diagnosis);
    }

    /**
     * Marks every Answer whose name or description is null or empty on the row at the same index,
     * then shows one toast if any failed. No rows at all counts as valid.
     */
    public boolean validate() {
        ArrayList<RegistrationData.Answer> answers = host.getData().answers;
        if (answers.isEmpty()) return true;

        int size = answers.size();

        boolean valid = true;
        for (int i = 0; i < size; i++) {
            RegistrationData.Answer answer = answers.get(i);

            boolean nameNull = answer.question == null || answer.question.isEmpty();
            boolean descNull = answer.answer == null || answer.answer.isEmpty();

            // Rows with both fields filled are skipped. The loop does not stop at the first
            // failure, so every incomplete row gets its error marks.
            if (!(nameNull || descNull)) continue;

            // Relies on typeList child i being the row for answers[i]; a throwaway holder is built
            // just to reach that row's fields.
            View seizureRow = typeList.getChildAt(i);
            SeizureRowHolder holder = new SeizureRowHolder(seizureRow);

            if (nameNull) {
                holder.nameField.setError("Cannot be Empty");
            }
            if (descNull) {
                holder.descField.setError("Cannot be Empty");
            }

            valid = false;
        }

        if (!valid) Toast.makeText(activity, "Please type the name of each seizure type.", Toast.LENGTH_LONG).show();
        return valid;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = getActivity();
        // The activity must implement SeizureHost, or this cast throws ClassCastException.
        this.host = (SeizureHost) getActivity();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    @Override
    public void onClick(View view) {
        if (view == addTypeButton) {
            addSeizureRow(true, null, null);
        } else if (view == frequencyRow) {
            RegistrationData info = host.getData();
            Integer number = info.seizureCount;
            // The previous choice is preselected only when both count and unit are stored. A fresh
            // dialog is created from the builder on each tap.
            if (number != null && info.diagnosis != null) {
                frequencyDialog.setSelectedUnit(number, info.diagnosis);
            }
            frequencyDialog.create().show();
        } else if (view == patternRow) {
            patternDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ep_reg_seizure, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onSeizureResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frequencyDialog = new NumberPickerDialogBuilder(activity);
        frequencyDialog.setMessageAndListener("OK", this);

        patternDialog = new MultiSelectDialog(activity, false);
        patternDialog.setConfirmListener(this);
        patternDialog.addOptions(frequencies);

        LayoutTransition transition = new LayoutTransition();
        // Added rows still animate, but removed rows vanish without a disappearing animation.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        typeList.setLayoutTransition(transition);

        RegistrationData info = host.getData();
        // Shows any frequency already stored in the data when the view is recreated.
        refreshFrequency();

        ArrayList<String> preselectedPatterns = info.medications;
        if (preselectedPatterns != null) patternDialog.setSelection(preselectedPatterns, true);

        // Rebuilds one row per stored Answer with isNew false, so no duplicate Answers are
        // appended.
        for (RegistrationData.Answer answer : info.answers) {
            addSeizureRow(false, answer.question, answer.answer);
        }
    }

    @Override
    public void onConfirm(MultiSelectDialog dialog, ArrayList<String> selections) {
        RegistrationData info = host.getData();

        String report = joinNames(selections);
        // Only the pattern dialog's result is handled. An empty selection is stored as null rather
        // than as an empty list.
        if (dialog == patternDialog) {
            patternValue.setText(report);
            if (selections.isEmpty()) info.medications = null;
            else info.medications = selections;
        }
    }

    public interface SeizureHost {
        RegistrationData getData();
        void onSeizureResume(SeizureFragment fragment);
    }

    /**
     * Looks up the row's child views once. It holds no state of its own, so validate can build a
     * new one from any row view.
     */
    private static class SeizureRowHolder {
        View view;

        LinearLayout swipeBase;
        Button deleteButton;
        ImageButton deleteIcon;
        EditText nameField;
        EditText descField;

        public SeizureRowHolder(View v) {
            view = v;

            swipeBase = (LinearLayout) view.findViewById(R.id.llSwipeBase);
            deleteButton = (Button) view.findViewById(R.id.btnDelete);
            deleteIcon = (ImageButton) view.findViewById(R.id.ibtnDelete);
            nameField = (EditText) view.findViewById(R.id.etTypeName);
            descField = (EditText) view.findViewById(R.id.etTypeDesc);
        }
    }
}
