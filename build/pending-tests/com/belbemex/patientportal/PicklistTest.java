package com.belbemex.patientportal;

import android.app.Activity;
import android.widget.EditText;

import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.views.components.UISearchablePicklist;
import com.belbemex.patientportal.ui.PatientDetailNormalActivity;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Waits here until the seizure form renders its body rows (FormsTest: the form opens, its rows don't
 * render yet): the searchable picklist, which searches only inside a form (nested).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PicklistTest {

    @Test
    public void picklistQueriesThreeCharactersAndFiltersTheRestLocally() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        // the seizure form, whose "Medication taken" field searches the medications list
        EditableForm form = new EditableForm();
        form.hubSchemaId = "1232dbd7-fbd9-537d-92d8-63113d1dba1d";
        form.rootHubName = "Seizure diary";
        home.getAppSettings().openForm(home, form, 1202);
        Activity detail = FormsTest.opened(home, PatientDetailNormalActivity.class);
        ScreenText.await(() -> PatientLettersTest.find(detail, UISearchablePicklist.class) != null, 20000);
        UISearchablePicklist view = (UISearchablePicklist) PatientLettersTest.find(detail, UISearchablePicklist.class);
        assertNotNull(ScreenText.of(detail), view);
        // typing goes to the field's overlay editor, which opens when the field takes focus
        view.getTextView().requestFocus();
        ScreenText.await(() -> detail.getCurrentFocus() instanceof EditText, 2000);
        EditText text = (EditText) detail.getCurrentFocus();
        int before = AppStart.server().stored("Searches").size();
        text.setText("Lev");
        ScreenText.await(() -> view.getSearchResults() != null, 20000);
        text.setText("Leve");
        text.setText("Levetiracetam 5");
        List<String> shown = new ArrayList<>();
        view.getSearchResults().forEach(r -> shown.add(r.getValue()));
        JsonNode searches = AppStart.server().stored("Searches");
        assertEquals(before + 1, searches.size());
        assertEquals("Lev", searches.get(before).path("SearchTerm").asText());
        assertEquals(java.util.Arrays.asList("Levetiracetam 5", "Levetiracetam 500mg tablets"), shown);
    }

}
