/*
 * Shows the terms layout and passes itself to the hosting TermsHost on every resume. The host can
 * then call hideTitle or hideBottom, which work only after onCreateView has bound those views.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

public class TermsFragment extends Fragment {
    private TermsHost host;

    // UI
    private TextView titleView;
    private Space bottomSpace;

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        bottomSpace = (Space) root.findViewById(R.id.spBottom);
    }

    public static TermsFragment newInstance() {
        return new TermsFragment();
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
        // The activity must implement TermsHost, or this cast throws ClassCastException.
        this.host = (TermsHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ep_reg_terms, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onTermsResume(this);
    }

    public interface TermsHost {
        void onTermsResume(TermsFragment fragment);
    }
}
