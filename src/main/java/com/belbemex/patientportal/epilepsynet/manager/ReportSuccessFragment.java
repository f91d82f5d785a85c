/*
 * Shows a confirmation screen whose only control is a close button, which returns to the menu
 * through the hosting EpilepsyManagerActivity.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

public class ReportSuccessFragment extends Fragment implements View.OnClickListener{

    private EpilepsyManagerActivity activity;

    private ImageButton closeButton;

    public static ReportSuccessFragment newInstance(){
        ReportSuccessFragment fragment = new ReportSuccessFragment();
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EpilepsyManagerActivity, or this cast throws ClassCastException on
        // attach.
        activity = (EpilepsyManagerActivity) getActivity();
    }

    private void initCloseButton(View rootView){
        closeButton = (ImageButton) rootView.findViewById(R.id.ibtnClose);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the close button; goBackToMenu on the activity decides where navigation
        // goes.
        if(v == closeButton){
            activity.goBackToMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ep_main_report_success, container, false);
        initCloseButton(rootView);
        return rootView;
    }
}
