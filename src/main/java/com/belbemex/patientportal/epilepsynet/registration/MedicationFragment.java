/*
 * Shows a fixed list of medication names as checkboxes and keeps the registration data's symptoms
 * set equal to the names currently checked. On attach, the hosting activity is taken as the
 * MedicationHost. onCreateView binds the views, and onViewCreated fills the list with checkbox
 * rows, checking those whose names the set already holds. Each later toggle rebuilds the whole set
 * from the selections map. On every resume the fragment hands itself to the host, which may then
 * call hideTitle or hideBottom; those work only once the views are bound.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.ui.DensityScaler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MedicationFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Each entry becomes one checkbox row, in this order. The text also serves as the row's tag
     * and as the value stored in the symptoms set, so a changed spelling here no longer matches
     * names saved earlier.
     */
    private static final String[] medications = {
            "Acetazolamide",
            "Brivaracetam",
            "Carbamazepine MR",
            "Carbamazepine",
            "Clobazam",
            "Clonazepam",
            "Eslicabazepine",
            "Ethosuximide",
            "Felbamate",
            "Gabapentin",
            "Lamotrigine",
            "Lacosamide",
            "Levetiracetam",
            "Methsuximide",
            "Oxcarbazine",
            "Phenobarbitone",
            "Phenytoin",
            "Piracetam",
            "Pregabalin",
            "Primidone",
            "Retiagabine",
            "Rufinamide",
            "Stiripentol",
            "Sulthiame",
            "Tiagabine",
            "Topiramate",
            "Valproate MR",
            "Valproate",
            "Valproic Acid",
            "Vigabatrin",
            "Zonisamide"
    };

    private Activity activity;
    private MedicationHost host;

    // UI
    private LinearLayout medList;
    private TextView titleView;
    private Space bottomSpace;

    // Data
    private HashMap<String, Boolean> selections = new HashMap<>();

    public static MedicationFragment newInstance() {
        return new MedicationFragment();
    }

    /**
     * Builds one row per item and seeds selections from the host data. A name starts checked only
     * when the symptoms set already contains that exact string.
     */
    private void populateList(String[] items) {
        selections.clear();

        int len = items.length;
        for (int i = 0; i < len; i++) {
            String symptom = items[i];
            CheckBox checkBox = (CheckBox) activity.getLayoutInflater().inflate(
                    R.layout.item_epilepsy_reg_med_row, null);
            checkBox.setText(symptom);
            checkBox.setTag(symptom);

            // The host data's symptoms set must be non-null here. The checked state is restored
            // before the listener is attached below, so restoring it does not fire
            // onCheckedChanged.
            boolean isChecked = host.getData().symptoms.contains(symptom);
            if (isChecked) {
                checkBox.setChecked(true);
            }
            selections.put(symptom, isChecked);

            medList.addView(checkBox);
            // Separators go only between rows, so the 31 names give 30 one-dp lines. The colour
            // string is in ARGB form: white with alpha a0.
            if (i != len - 1) {
                View seperatorTV = new View(activity);
                seperatorTV.setBackgroundColor(Color.parseColor("#a0ffffff"));
                seperatorTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityScaler.dpToPx(1)));
                medList.addView(seperatorTV);
            }

            checkBox.setOnCheckedChangeListener(this);
        }
    }

    public void bindViews(View root) {
        medList = (LinearLayout) root.findViewById(R.id.llMedList);
        titleView = root.findViewById(R.id.tvTitle);
        bottomSpace = root.findViewById(R.id.spBottom);
    }

    public void hideBottom() {
        bottomSpace.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        // The activity must implement MedicationHost, or this cast throws ClassCastException.
        this.host = (MedicationHost) getActivity();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        String tag = (String) compoundButton.getTag();

        selections.put(tag, checked);

        HashSet<String> checked_symptoms = new HashSet<>();
        for (Map.Entry<String, Boolean> entry : selections.entrySet()) {
            if (entry.getValue()) checked_symptoms.add(entry.getKey());
        }

        host.getData().symptoms = checked_symptoms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ep_reg_medication, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the views exist, so the host can adjust this page through
        // hideTitle or hideBottom.
        host.onMedicationResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are built here rather than in onCreateView because medList has been bound by this
        // point.
        populateList(medications);
    }

    public interface MedicationHost {
        RegistrationData getData();
        void onMedicationResume(MedicationFragment fragment);
    }
}
