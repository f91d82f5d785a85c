/*
 * Final wizard screen, which submits the collected registration as soon as it starts and shows one
 * of three panels: loading, success or failure. submitRegistration hands host.registration to
 * UserRegistrationManager. Errors come back on a background thread and are moved to the UI thread,
 * and a result is judged by its successful flag. Success waits two seconds and then calls
 * finishRegistration on the host, while failure offers Retry both in a dialog and in a panel
 * button.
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
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.WorkflowExecutionResult;
import com.belbemex.core.helpers.threading.DelayedTask;

public class RegistrationCompleteFragment extends Fragment implements View.OnClickListener {
	private EpilepsyRegistrationActivity host;
	private LinearLayout successContent;
	private LinearLayout loadingContent;
	private LinearLayout failContent;
	private Button retryButton;

	private void bindViews(View rootView) {
		failContent = ((LinearLayout) rootView.findViewById(R.id.llFailContent));
		loadingContent = ((LinearLayout) rootView.findViewById(R.id.llLoadingContent));
		successContent = ((LinearLayout) rootView.findViewById(R.id.llSuccessContent));
		retryButton = ((Button) rootView.findViewById(R.id.btnRetry));
		retryButton.setOnClickListener(this);
	}

	public static RegistrationCompleteFragment newInstance() {
		RegistrationCompleteFragment fragment = new RegistrationCompleteFragment();
		return fragment;
	}

	private void showFailure() {
		successContent.setVisibility(View.GONE);
		loadingContent.setVisibility(View.GONE);
		failContent.setVisibility(View.VISIBLE);
		new AlertDialog.Builder(this.host).setTitle("Error").setMessage("Cannot submit registration to server. Do you want to retry?").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitRegistration();
			}
		}).setNegativeButton("Cancel", null).setCancelable(true).create().show();
	}

	private void showSuccess() {
		successContent.setVisibility(View.VISIBLE);
		loadingContent.setVisibility(View.GONE);
		failContent.setVisibility(View.GONE);

		// Two seconds lets the success panel be seen before the host saves the registration and
		// leaves the wizard.
		DelayedTask.schedule((long) 2000, new Runnable() {
			@Override
			public void run() {
				host.finishRegistration();
			}
		});
	}

	public void submitRegistration() {
		// Every attempt starts from the loading panel, so a retry hides the failure panel again.
		successContent.setVisibility(View.GONE);
		loadingContent.setVisibility(View.VISIBLE);
		failContent.setVisibility(View.GONE);

		new UserRegistrationManager(host).submitRegistration(host.registration, new ApiTask.ResultCallback<WorkflowExecutionResult>() {
			@Override
			public boolean handleError(int errorCode, String message, Exception exception) {
				// handleError is called from the background task in UserRegistrationManager, so
				// the views are changed only after posting to the UI thread.
				host.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFailure();
					}
				});
				return  false;
			}

			@Override
			public void onSuccess(WorkflowExecutionResult result) {
				// A completed call can still report failure, and both outcomes end on one of the
				// panels.
				if (!result.getSuccessful()) {
					showFailure();
				} else {
					showSuccess();
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		host = ((EpilepsyRegistrationActivity) getActivity());
		// Moves the host to step 6 as soon as this fragment attaches, which hides Next and the
		// dots and makes Back do nothing.
		host.hideNavigation();
	}

	@Override
	public void onClick(View v) {
		if (v == retryButton) {
			submitRegistration();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ep_reg_complete, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Submission runs on every start, not only the first, for example after the app returns
		// from the background.
		submitRegistration();
	}
}
