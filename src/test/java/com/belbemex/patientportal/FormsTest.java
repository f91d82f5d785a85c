package com.belbemex.patientportal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.webkit.WebView;

import com.belbemex.patientportal.ui.OAuthWebViewFragment;
import com.belbemex.patientportal.ui.PatientLoginActivity;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.HttpURLConnection;
import java.net.URL;

import portalstub.PortalServer;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.ui.CoreBaseActivity;
import unnamed.EmailLoginViewModel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FormsTest {

    /** NHS sign-in as the app makes it: the button opens the sign-in page, whose redirect carries the code. */
    static Activity signIn(PortalServer server) throws Exception {
        PatientLoginActivity login = AppStart.start(server).get();
        login.findViewById(R.id.btnNhsLogin).performClick();
        ScreenText.await(() -> login.getSupportFragmentManager().getFragments().size() > 0, 10000);
        EmailLoginViewModel page = OAuthWebViewFragment.Companion.obtainViewModel(login);
        HttpURLConnection c = (HttpURLConnection) new URL(page.buildAuthUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String redirect = c.getHeaderField("Location");
        c.disconnect();
        page.handleRedirect(new WebView(login), redirect);
        // with biometrics on the device, the app asks before it signs in
        ScreenText.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(login);
    }

    static Activity next(Activity from) throws Exception {
        // the screen the app opens next (system screens it asks for, such as battery settings, are passed over)
        Intent[] next = new Intent[1];
        ScreenText.await(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && next[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        }, 20000);
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }

    @Test
    public void seizureFormOpensForEditingFromASignedInSession() throws Exception {
        Activity home = signIn(AppStart.server());
        EditableForm form = new EditableForm();
        form.hubSchemaId = "1232dbd7-fbd9-537d-92d8-63113d1dba1d";
        form.rootHubName = "Seizure diary";
        ((CoreBaseActivity) home).getAppSettings().openForm((CoreBaseActivity) home, form, 1202);
        Activity detail = next(home);
        // the form's components are built off the main thread
        ScreenText.await(() -> ScreenText.of(detail).contains("Record a seizure"), 10000);
        String screen = ScreenText.of(detail);
        assertTrue(screen, screen.contains("Seizure diary") && screen.contains("Record a seizure"));
    }
}
