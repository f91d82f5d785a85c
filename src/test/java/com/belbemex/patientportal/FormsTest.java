package com.belbemex.patientportal;

import android.app.Activity;
import android.content.Intent;

import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FormsTest {

    /** The screen of the given kind that the app opens from the given one, set up. */
    static <T extends Activity> T opened(Activity from, Class<T> kind) throws Exception {
        Intent[] next = new Intent[1];
        ScreenText.await(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && next[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && kind.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        }, 20000);
        return Robolectric.buildActivity(kind, next[0]).setup().get();
    }

    @Test
    public void seizureFormOpensForEditingFromASignedInSession() throws Exception {
        Activity home = SignIn.signedIn(AppStart.server());
        EditableForm form = new EditableForm();
        form.hubSchemaId = "1232dbd7-fbd9-537d-92d8-63113d1dba1d";
        form.rootHubName = "Seizure diary";
        ((CoreBaseActivity) home).getAppSettings().openForm((CoreBaseActivity) home, form, 1202);
        Activity detail = opened(home, PatientDetailNormalActivity.class);
        // the form's components are built off the main thread
        ScreenText.await(() -> ScreenText.of(detail).contains("Record a seizure"), 10000);
        String screen = ScreenText.of(detail);
        assertTrue(screen, screen.contains("Seizure diary") && screen.contains("Record a seizure"));
    }
}
