/*
 * Shows the second question as a grid that yields two affect values, which go into the host's
 * report. The submit button stays hidden until the grid holds a value. A tap on it starts the
 * host's submit flow.
 */
package com.belbemex.patientportal.epilepsynet.mood;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.views.GridInputView;

public class MoodSecondFragment extends Fragment implements View.OnClickListener, GridInputView.OnValueChangedListener {
    private MoodRecorderActivity host;

    private GridInputView gridInput;
    private Button submitButton;

    private void bindViews(View view) {
        gridInput = view.findViewById(R.id.vGrid);
        submitButton = view.findViewById(R.id.btnSubmit);

        gridInput.setOnValueChangedListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onValueChanged(float posAffect, float enerAffect) {
        // Without a grid value the button is hidden and the report is left unchanged.
        if (gridInput.hasValue()) {
            submitButton.setVisibility(View.VISIBLE);

            host.updateAffect(posAffect, enerAffect);
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        host = (MoodRecorderActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        // Every view with this listener is the submit button, so there is no view check here.
        host.submitMoodReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mood_report_second, container, false);

        bindViews(view);
        // Hidden from the start; onValueChanged shows it once the grid has a value.
        submitButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MoodReport report = host.getReport();

        // On first show these are the NaN starting values. After a rebuild they are the last
        // values the grid reported.
        gridInput.setValue(report.positiveNegativeAffect, report.energyAffect);
    }
}
