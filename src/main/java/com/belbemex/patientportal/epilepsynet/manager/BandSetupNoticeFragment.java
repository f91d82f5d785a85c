package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;

/**
 * Basic band connection notice page.
 *
 * <p>
 *     Activity that host this fragment need to implement {@link Listener} as a callback.
 * </p>
 *
 *
 */
public class BandSetupNoticeFragment extends Fragment implements View.OnClickListener {

    /**
     * Framework callback interface.
     */
    public interface Listener {
        /**
         * Called when page is in a state ready for display.
         *
         * @param wizPage resumed {@link BandSetupNoticeFragment}.
         */
        public void onBandSetupPageReady(BandSetupNoticeFragment wizPage);

        /**
         * React to user request on next step.
         */
        public void onNextClicked();
    }

    private Listener listener;

    private Button nextButton;

    private void bindViews(View rootView) {
        nextButton = (Button) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
    }

    public BandSetupNoticeFragment() {
    }

    public static BandSetupNoticeFragment newInstance() {
        BandSetupNoticeFragment fragment = new BandSetupNoticeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is cast to EpilepsyManagerActivity and used as the Listener, so only that
        // activity can host this page.
        listener = (EpilepsyManagerActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            listener.onNextClicked();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_band_setup_notice, container, false);
        bindViews(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ready callback fires on every resume, so the host may receive it more than once for
        // the same page.
        listener.onBandSetupPageReady(this);
    }
}
