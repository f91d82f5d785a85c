package com.belbemex.patientportal;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.belbemex.core.views.components.UICountComponent;
import com.belbemex.core.views.components.UIIcon;
import com.belbemex.core.views.components.UISearchablePicklist;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataComponentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Components on the hub tiles: counts, icons, the searchable picklist and telephone dialling. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ComponentsTest {

    @Test
    public void countShowsTheServedCount() throws Exception {
        View screen = home().getWindow().getDecorView();
        int unread = 0;
        for (JsonNode letter : AppStart.server().stored("Letters")) {
            unread += letter.path("Read").asBoolean() ? 0 : 1;
        }
        String expected = String.valueOf(unread);
        // the Letters tile's count (Counts/UnreadLetters)
        ScreenText.await(() -> expected.equals(countIn(Components.tile(screen, "Letters"))), 20000);
        assertEquals(expected, countIn(Components.tile(screen, "Letters")));
    }

    @Test
    public void iconsComeFromTheIconSet() throws Exception {
        View screen = home().getWindow().getDecorView();
        ScreenText.await(() -> iconIn(Components.tile(screen, "My details")) != null
                && iconIn(Components.tile(screen, "My details")).getDrawable() != null, 20000);
        ImageView icon = iconIn(Components.tile(screen, "My details"));
        // person.png from the served set (HubSchema/GetIconSet, a zip kept in the cache)
        assertNotNull(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void picklistQueriesThreeCharactersAndFiltersTheRestLocally() throws Exception {
        PatientTileActivity home = home();
        DataComponentView picklist = Components.place(home, "Seizure diary", "d-seizure", "Medication taken");
        UISearchablePicklist view = (UISearchablePicklist) picklist.getView();
        EditText text = (EditText) PatientLettersTest.find(view, EditText.class);
        int before = AppStart.server().stored("Searches").size();
        text.setText("Lev");
        ScreenText.await(() -> view.getSearchResults() != null, 20000);
        text.setText("Leve");
        text.setText("Levetiracetam 5");
        ScreenText.await(() -> view.getSearchResults() != null && view.getSearchResults().size() == 2, 2000);
        List<String> shown = new ArrayList<>();
        view.getSearchResults().forEach(r -> shown.add(r.getValue()));
        JsonNode searches = AppStart.server().stored("Searches");
        assertEquals(before + 1, searches.size());
        assertEquals("Lev", searches.get(before).path("SearchTerm").asText());
        assertEquals(java.util.Arrays.asList("Levetiracetam 5", "Levetiracetam 500mg tablets"), shown);
    }

    @Test
    public void telephoneNumberIsDialled() throws Exception {
        PatientTileActivity home = home();
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        DataComponentView phone = Components.place(home, "My details", "d-details", "Phone");
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        ScreenText.await(() -> {
            ((View) phone.getView()).findViewsWithText(shown, "0113 496 0000", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        }, 20000);
        TextView number = (TextView) shown.get(0);
        // the number is a link: tapping it offers to dial
        ((Spanned) number.getText()).getSpans(0, number.length(), ClickableSpan.class)[0].onClick(number);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = PatientLettersTest.next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0113 496 0000", dial.getData().toString());
    }

    private static PatientTileActivity home() throws Exception {
        PatientTileActivity home = SignIn.signedIn(AppStart.server());
        ScreenText.await(() -> Components.tile(home.getWindow().getDecorView(), "Letters") != null
                && Components.tile(home.getWindow().getDecorView(), "My details") != null, 20000);
        return home;
    }

    private static String countIn(View tile) {
        UICountComponent count = tile == null ? null : (UICountComponent) PatientLettersTest.find(tile, UICountComponent.class);
        TextView text = count == null ? null : (TextView) PatientLettersTest.find(count, TextView.class);
        return text == null ? null : text.getText().toString();
    }

    private static ImageView iconIn(View tile) {
        return tile == null ? null : (UIIcon) PatientLettersTest.find(tile, UIIcon.class);
    }
}
