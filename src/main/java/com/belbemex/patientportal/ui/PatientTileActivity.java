/*
 * Home tile screen for the signed-in user. It sets up the toolbar and reminder alarms when
 * created, and refreshes its tiles on every resume. With a current user id, it adds the
 * shared-patient selector banner and fetches reminders; without one, it cancels all reminder
 * alarms.
 */
package com.belbemex.patientportal.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.ui.CoreTileActivity;
import com.belbemex.patientportal.sharedprofile.SharedPatientSelectorView;

import unnamed.AppBarActivityView;
import unnamed.ReminderAlarmScheduler;
import unnamed.ServiceLocator;

public class PatientTileActivity extends CoreTileActivity {

	/**
	 * Returning null tells the base class there is no app bar view for this screen.
	 */
	@Override
	protected AppBarActivityView createAppBarView() {
		return null;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    bindToolbar();
	    final ReminderAlarmScheduler alarmScheduler = new ReminderAlarmScheduler(this, true);

	    final String userId = ServiceLocator.getInstance().getCurrentUserId();
	    // A null user id means nobody is signed in, so no banner is added and pending reminder
	    // alarms are cleared.
	    if (userId != null) {
		    addPatientBanner();
		    alarmScheduler.fetchReminders();
	    } else {
		    alarmScheduler.cancelAllAlarms();
	    }
    }

	@Override
	protected void onResume() {
		super.onResume();
		refreshTiles();
	}

	@Override
	protected void setupExtraTiles() {
	}

	private void bindToolbar() {
		final Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			// The navigation icon opens the drawer from the start edge, but only when the
			// inherited drawer layout exists.
			toolbar.setNavigationOnClickListener(this::openNavigationDrawer);
		}
	}

	private void addPatientBanner() {
		final SharedPatientSelectorView banner = new SharedPatientSelectorView(this);
		banner.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		final FrameLayout bannerBase = findViewById(R.id.flSharedPatientBanner);
		bannerBase.addView(banner);
	}

	private void openNavigationDrawer(View view) {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(Gravity.START);
		}
	}
}
