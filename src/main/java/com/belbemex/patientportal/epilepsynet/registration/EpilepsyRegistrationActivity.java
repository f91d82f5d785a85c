/*
 * Hosts a multi-step registration wizard whose screens are fragments swapped into one container,
 * with shared Back and Next buttons and a dots indicator. An integer step records where the user
 * is. Fragments set it through the host callbacks (terms, seizure and medication resume,
 * hideNavigation, advanceToStepThree), and updateNavigation then restyles the buttons for that
 * step. Next advances by step, while Back either pops the fragment back stack or, on the terms
 * step, asks for agreement first. Answers collect in a single RegistrationData that fragments read
 * through getData, and finishRegistration saves it and hands over to EpilepsyManagerActivity.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.DotsIndicator;
import com.belbemex.patientportal.epilepsynet.BandController;
import com.belbemex.patientportal.epilepsynet.EpilepsyPreferences;
import com.belbemex.patientportal.epilepsynet.manager.EpilepsyManagerActivity;

public class EpilepsyRegistrationActivity extends CoreBaseActivity implements View.OnClickListener, TermsFragment.TermsHost, SeizureFragment.SeizureHost, MedicationFragment.MedicationHost {
	private DotsIndicator dotsIndicator;
	private Button backButton;
	private Button nextButton;
	/**
	 * Values used here are 0 before the terms, 1 for the terms, 3 to 5 from advanceToStepThree and
	 * the seizure and medication callbacks, and 6 once the completion screen attaches.
	 */
	private int step = 0;
	/**
	 * Both layout params are shared instances whose gravity is set in onCreate, and the Next
	 * button switches between them.
	 */
	private FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * Package-visible so RegistrationCompleteFragment can submit it directly; fragments also get
	 * it through getData.
	 */
	final RegistrationData registration = new RegistrationData();

	private void showFragment(Fragment fragment, String tag) {
		hideKeyboard();
		// Each screen replaces the previous one and goes on the back stack, so the default back
		// press returns to the earlier screen with the reverse slide animation.
		getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.flContent, fragment, tag).commit();
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.btnBack);
		nextButton = (Button) findViewById(R.id.btnNext);
		dotsIndicator = (DotsIndicator) findViewById(R.id.dots);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	private void onNextClicked() {
		hideKeyboard();
		switch (step) {
			case 0:
				showTermsFragment();
				break;
			case 1:
				showUserInfoFragment();
				break;
			case 2:
				showUserInfoFragment();
				break;
			case 3:
				showSeizureInfoFragment();
				break;
			case 4:
				// Finds the fragment by the tag that showSeizureInfoFragment used; if validate
				// fails, the wizard stays on this screen and step is unchanged.
				SeizureFragment fragment = (SeizureFragment) getSupportFragmentManager().findFragmentByTag("fragSeizureInfo");
				if (!fragment.validate()) {
					return;
				}

				showMedInfoFragment();
				break;
			case 5:
				showCompleteFragment();
				break;
		}
	}

	private void showCompleteFragment() {
		showFragment(RegistrationCompleteFragment.newInstance(), "fragComplete");
	}

	private void showMedInfoFragment() {
		showFragment(MedicationFragment.newInstance(), "fragMedInfo");
	}

	private void showSeizureInfoFragment() {
		showFragment(SeizureFragment.newInstance(), "fragSeizureInfo");
	}

	private void showTermsFragment() {
		showFragment(TermsFragment.newInstance(), "fragTerms");
	}

	private void showUserInfoFragment() {
		showFragment(UserInfoFragment.newInstance(), "fragUserInfo");
	}

	private void showWelcomeFragment() {
		showFragment(WelcomeFragment.newInstance(), "fragWelcome");
	}

	private void updateNavigation() {
		if (step == 1)
		{
			backButton.setVisibility(View.VISIBLE);
			backButton.setText(R.string.epilepsy_reg_btn_disagree);
		}
		else
		{
			backButton.setVisibility(View.GONE);
			backButton.setText(R.string.epilepsy_reg_btn_back);
		}

		// Reset to full width first, so that leaving the terms step undoes the narrower wrapParams
		// set just below.
		nextButton.setLayoutParams(matchParams);
		if (step == 1) {
			nextButton.setText(R.string.epilepsy_reg_btn_agree);
			nextButton.setLayoutParams(wrapParams);
		} else if (step == 5) {
			nextButton.setText(R.string.epilepsy_reg_btn_join);
		} else {
			nextButton.setText(R.string.epilepsy_reg_btn_next);
		}

		// Step 2 draws the buttons and dots in the light colour and starts with Next disabled;
		// every other step uses white with Next enabled.
		if (step == 2) {
			backButton.setTextColor(getResources().getColor(R.color.epilepsyLight));
			nextButton.setTextColor(getResources().getColor(R.color.epilepsyLight));
		} else {
			backButton.setTextColor(Color.WHITE);
			nextButton.setTextColor(Color.WHITE);
		}

		if (step == 2) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}

		dotsIndicator.setSelectedPage(step);
		if (step == 2) {
			dotsIndicator.setDotColour(getResources().getColor(R.color.epilepsyLight));
		} else {
			dotsIndicator.setDotColour(Color.WHITE);
		}

		// At the completion step the dots and Next are hidden, so the user cannot move on while
		// the submission runs.
		if (step == 6) {
			dotsIndicator.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTermsResume(TermsFragment fragment) {
		step = 1;
		updateNavigation();
	}

	void hideNavigation() {
		step = 6;
		updateNavigation();
	}

	void finishRegistration() {
		// Saves locally before opening the manager screen, and finish removes the wizard so that
		// Back cannot return to it.
		BandController.saveRegistration(this, registration);
		Intent intent = new Intent(this, EpilepsyManagerActivity.class);
		startActivity(intent);
		finish();
	}

	void advanceToStepThree() {
		step = 3;
		updateNavigation();
		updateNextEnabled();
	}

	void updateNextEnabled() {
		// Next is enabled only when both fields hold text; for example, initials "AB" with an
		// empty year keeps it disabled.
		nextButton.setEnabled(registration.initials != null && !registration.initials.isEmpty() && registration.yearOfBirth != null && !registration.yearOfBirth.isEmpty());
	}

	void resetToFirstStep() {
		step = 0;
		updateNavigation();
	}

	@Override
	public RegistrationData getData() {
		return this.registration;
	}

	@Override
	public void onSeizureResume(SeizureFragment fragment) {
		this.step = 4;
		updateNavigation();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();

		// Back closes the wizard on the welcome step, asks first on the terms step, is ignored at
		// step 6 so the submission cannot be left, and otherwise pops one screen.
		switch (step) {
			case 0:
				finish();
				break;
			case 1:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Agree acts like Next from the terms step; Disagree wipes the saved
						// registration, stops the band and then pops the terms screen through the
						// default back handling.
						if (which == AlertDialog.BUTTON_POSITIVE) {
							onNextClicked();
						} else {
							(new EpilepsyPreferences(EpilepsyRegistrationActivity.this)).clearRegistration();
							(new BandController(EpilepsyRegistrationActivity.this)).stopBand();
							EpilepsyRegistrationActivity.super.onBackPressed();
						}
					}
				};

				// The neutral Cancel has no listener, so it, like tapping outside, just closes the
				// dialog and leaves the user on the terms.
				new AlertDialog.Builder(this).setTitle(R.string.epilepsy_reg_terms_n_conditions).setMessage(getString(R.string.epilepsy_reg_terms_n_conditions_warning))
						.setPositiveButton(R.string.epilepsy_reg_btn_agree,
								dialogClickListener).setNegativeButton(R.string.epilepsy_reg_btn_disagree, dialogClickListener).setNeutralButton(R.string.cancel, null)
						.setCancelable(true).create().show();
				break;
			case 6:
				return;
			default:
				super.onBackPressed();
		}
	}

	@Override
	public void onClick(View button) {
		if (button == backButton) {
			onBackPressed();
		} else if (button == nextButton) {
			onNextClicked();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_epilepsy_registration);
		bindViews();

		// Gravity is set before any updateNavigation call uses the params: matchParams is full
		// width and centred, and wrapParams is wrapped and aligned right.
		matchParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
		wrapParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

		// Six dots cover steps 0 to 5, and the welcome fragment is the first screen shown.
		dotsIndicator.setPageCount(6);
		showWelcomeFragment();
	}

	@Override
	public void initAppBar() {
		super.initAppBar();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			// lets the window draw the system bar backgrounds
			w.addFlags(0x80000000);
			// Semi-transparent black status bar, with alpha 200 out of 255.
			w.setStatusBarColor(Color.argb(200, 0, 0, 0));
		}
	}

	@Override
	public void onMedicationResume(MedicationFragment fragment) {
		this.step = 5;
		updateNavigation();
	}
}
