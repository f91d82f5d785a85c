/*
 * Shows the mood report confirmation layout and closes the recorder when its close button is
 * tapped: onAttach keeps the host activity, and onCreateView wires the button to onClick, which
 * calls the host's finish.
 */
package com.belbemex.patientportal.epilepsynet.mood;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

/**
 * Confirmation screen shown once the mood report is submitted; its close button ends the recorder.
 */
public class MoodSubmittedFragment extends Fragment implements View.OnClickListener {

    private MoodRecorderActivity host;

    private ImageButton closeButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to a MoodRecorderActivity; any other host
        // activity throws ClassCastException here.
        host = (MoodRecorderActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            host.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mood_report_submitted, container, false);
        closeButton = rootView.findViewById(R.id.ibtnClose);
        closeButton.setOnClickListener(this);
        return rootView;
    }
}
