/*
 * Walks the user through pairing a band, from a fragment that lives inside
 * EpilepsyManagerActivity. On each resume it checks that the companion app is installed, and
 * offers the store if it is not. It then asks BandController to set up the band, which reports
 * back through the setup and connection listener methods here. Those callbacks either connect,
 * mark the band ready and reveal the finish controls, or show blocking dialogs that retry, open
 * the app or return to the menu. A stored preference can skip the band check, and then consent or
 * a missing pairing counts as connected.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.microsoft.band.BandInfo;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;
import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;

public class BandRegistrationFragment extends Fragment implements BandController.BandSetupListener, BandController.BandConnectionListener, View.OnClickListener {
	/**
	 * Set only by onConnected and never cleared, so once true it stays true for this fragment
	 * instance.
	 */
	private boolean bandReady = false;
	/**
	 * Kept from the last consent so that the Retry button in onBound can repeat the connection
	 * with the same band.
	 */
	private BandInfo bandInfo;
	private EpilepsyPreferences registrationStore;
	private BandController healthHelper;
	private EpilepsyManagerActivity host;
	private LinearLayout successLayout;
	private Button finishButton;

	private void bindViews(View view) {
		successLayout = (LinearLayout) view.findViewById(R.id.llSuccess);
		finishButton = (Button) view.findViewById(R.id.btnFinish);
		finishButton.setOnClickListener(this);
	}

	public static BandRegistrationFragment newInstance() {
		BandRegistrationFragment fragment = new BandRegistrationFragment();
		return fragment;
	}

	@Override
	public void onConsentGranted(BandInfo bandInfo) {
		this.bandInfo = bandInfo;

		// With the band check disabled, the connection step is skipped and the screen goes
		// straight to its success state.
		if (registrationStore.isBandCheckDisabled()) {
			onConnected();
		} else {
			// Uses the application context rather than the activity, and passes this fragment as
			// the connection listener, so onConnected, onBound or onDisconnected may follow.
			healthHelper.connectBand(host.getApplicationContext(), bandInfo, this);
			host.onConsentGranted(bandInfo);
		}
	}

	public boolean isBandReady() {
		return bandReady;
	}

	@Override
	public void onConnected() {
		bandReady = true;
		// Both views are revealed together, and the finish button is the only click that makes
		// onClick pop back to the menu.
		finishButton.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBound() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog cannot be cancelled, so one of the two buttons always runs: Retry
				// reuses the saved bandInfo, and Quit closes the whole host activity.
				if (which == AlertDialog.BUTTON_POSITIVE) {
					onConsentGranted(bandInfo);
				} else {
					host.finish();
				}
			}
		};

		new AlertDialog.Builder(host).setTitle("Warning").setMessage("Your MS Band is not connected. Please turn it on and retry.").setPositiveButton("Retry", dialogClickListener)
				.setNegativeButton("Quit", dialogClickListener).setCancelable(false).create().show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast means this fragment can only be attached to EpilepsyManagerActivity; the helper
		// and preferences are built here because onResume and the callbacks need them.
		host = ((EpilepsyManagerActivity) getActivity());
		healthHelper = new BandController(host);
		registrationStore = new EpilepsyPreferences(host);
	}

	@Override
	public void onClick(View v) {
		// onMenuResumed runs for any click, while only the finish button also pops to the menu.
		if (v == finishButton) {
			host.popToMenu();
		}
		host.onMenuResumed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ep_reg_band, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the store or the companion app re-checks the
		// installation and restarts setup.
		if (BandController.isKAppInstalled(host)) {
			healthHelper.setUpBand(this);
		} else {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						BandController.openKAppStore(host);
					} else {
						host.popToMenu();
					}
				}
			};

			new AlertDialog.Builder(host).setTitle("Warning").setMessage("Microsoft Heath App is not installed. Please install it before the registration.")
					.setPositiveButton("Go to Google Play", dialogClickListener).setNegativeButton("Quit", dialogClickListener).setCancelable(false).create().show();
		}
	}

	@Override
	public void onDisconnected() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					BandController.openKApp(host);
				} else {
					host.popToMenu();
				}
			}
		};

		new AlertDialog.Builder(host).setTitle("Warning").setMessage("Cannot find a paired MS Band. Please pair your MS Band before the registration.")
				.setPositiveButton("Open MS Heath", dialogClickListener).setNegativeButton("Quit", dialogClickListener).setCancelable(false).create().show();
	}

	@Override
	public void onNoBandPaired() {
		// Same bypass as in onConsentGranted: with the check disabled, a missing pairing still
		// leads to the success state.
		if (registrationStore.isBandCheckDisabled()) {
			onConnected();
		} else {
			onDisconnected();
		}
	}
}
