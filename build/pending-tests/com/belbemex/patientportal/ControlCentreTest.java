package com.belbemex.patientportal;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belbemex.core.services.OfflineBriefcaseService;
import com.belbemex.core.ui.DownloadManagerActivity;
import com.belbemex.core.ui.PatientControlCentreActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits here: goes back into src/test/java's ControlCentreTest (whose helpers it uses) once the alerts load in the full run. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControlCentreTest {

    @Test
    public void contextAlertsAreShownAndCounted() throws Exception {
        ActivityController<PatientControlCentreActivity> centre = controlCentre(briefcaseService());
        centre.get().findViewById(R.id.alerts_card).performClick();
        // Patient/GetContextAlerts: the active alert in a dialog
        ScreenText.await(() -> ScreenText.of(centre.get()).contains("Penicillin - rash"), 20000);
        assertTrue(ScreenText.of(centre.get()), ScreenText.of(centre.get()).contains("Penicillin - rash"));
        ShadowDialog.getLatestDialog().dismiss();
        centre.pause().resume();
        assertEquals("1", ((TextView) centre.get().findViewById(R.id.medium_alert_count_text)).getText().toString());
        assertEquals("1 alert", ((TextView) centre.get().findViewById(R.id.alerts_summary_text)).getText().toString());
    }
}
