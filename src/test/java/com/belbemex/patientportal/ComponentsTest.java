package com.belbemex.patientportal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbemex.core.views.components.UICountComponent;
import com.belbemex.core.views.components.UIIcon;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Components on the hub tiles: counts and icons. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ComponentsTest {

    @Test
    public void countShowsTheServedCount() throws Exception {
        View screen = home().getWindow().getDecorView();
        int unread = 0;
        for (JsonNode letter : AppStart.server().stored("Letters")) {
            unread += letter.path("Read").asBoolean() || letter.path("Deleted").asBoolean() ? 0 : 1;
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
