/*
 * Tests the counts and icons that components show on home tiles, run under Robolectric with a
 * paused main looper. Expected values are computed from the collections that AppStart.server()
 * stores. Each test signs in through home(), which waits until the Letters and My details tiles
 * exist. The helpers countIn and iconIn return null until a tile and its inner view appear, so
 * ScreenText.await can poll them again and again without throwing. The local-count test builds its
 * component by hand, following the same steps as Components.place, after it rewrites the served
 * properties.
 */
package com.belbemex.patientportal;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.views.components.UICountComponent;
import com.belbemex.core.views.components.UIIcon;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.patientportal.ui.PatientTileActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import unnamed.DataComponentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Components on the hub tiles: counts and icons. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ComponentsTest {

    @Test
    public void countShowsTheServedCount() throws Exception {
        View screen = home().getWindow().getDecorView();
        int unread = 0;
        for (JsonNode letter : AppStart.server().stored("Letters")) {
            // A letter counts as unread only when neither Read nor Deleted is true. A missing
            // field reads as false through path().asBoolean(). For example, three letters where
            // one is read and one is deleted give the text "1".
            unread += letter.path("Read").asBoolean() || letter.path("Deleted").asBoolean() ? 0 : 1;
        }
        String expected = String.valueOf(unread);
        // the Letters tile's count (Counts/UnreadLetters)
        ScreenText.await(() -> expected.equals(countIn(Components.tile(screen, "Letters"))), 20000);
        assertEquals(expected, countIn(Components.tile(screen, "Letters")));
    }

    @Test
    public void aLocalCountWithNoSourceTypeCountsItsCollection() throws Exception {
        PatientTileActivity home = home();
        // The tile must exist before its controller is used to host the new component.
        ScreenText.await(() -> Components.tile(home.getWindow().getDecorView(), "Seizure diary") != null, 20000);
        // the Seizure diary tile's count as served, set to count the hub's Seizures data source locally (no SourceType)
        ObjectNode count = (ObjectNode) AppStart.server().stored("Layouts").path("l-seizure-1x1").path("Components").get(1);
        // PropertyString holds JSON as a string, so it is parsed, edited and written back as text.
        // This changes the layout node that the server has stored.
        ObjectNode properties = (ObjectNode) new ObjectMapper().readTree(count.path("PropertyString").asText());
        properties.remove("SourceType");
        properties.put("LocalCollection", "Seizures");
        count.put("PropertyString", properties.toString());
        // Unknown properties are ignored, so served fields that ComponentData does not map do not
        // make deserialisation throw.
        ComponentData data = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(count.toString(), ComponentData.class);
        HubLayoutView tile = Components.tile(home.getWindow().getDecorView(), "Seizure diary");
        // The order matches a hub layout: create against the tile's controller, give it the
        // controller's config before refresh, then attach its view.
        DataComponentView component = home.createCoreHelper().createComponent(data, tile.getController(), false);
        component.setConfig(tile.getController().getConfig());
        component.refresh();
        tile.addComponentView(component.getView());
        // With the looper paused, work that refresh posts runs only when the main looper is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        int seizures = 0;
        // The expected count applies the local filter to the stored hub documents: the Seizures
        // hub's documents that are not drafts, not redacted and not deleted.
        for (JsonNode document : AppStart.server().stored("HubData")) {
            seizures += "1232dbd7-fbd9-537d-92d8-63113d1dba1d".equals(document.path("HubId").asText())
                    && !document.path("IsDraft").asBoolean() && !document.path("IsRedacted").asBoolean()
                    && !document.path("Deleted").asBoolean() ? 1 : 0;
        }
        // Reads the first TextView that PatientLettersTest.find returns under the component's own
        // view.
        assertEquals(String.valueOf(seizures), ((TextView) PatientLettersTest.find(component.getView(), TextView.class)).getText().toString());
    }

    @Test
    public void iconsComeFromTheIconSet() throws Exception {
        View screen = home().getWindow().getDecorView();
        // Both checks are needed: the icon view can exist before the icon set has supplied its
        // drawable.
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
        // Each step returns null instead of throwing, so callers that poll keep waiting while the
        // tile or count is missing.
        UICountComponent count = tile == null ? null : (UICountComponent) PatientLettersTest.find(tile, UICountComponent.class);
        TextView text = count == null ? null : (TextView) PatientLettersTest.find(count, TextView.class);
        return text == null ? null : text.getText().toString();
    }

    private static ImageView iconIn(View tile) {
        return tile == null ? null : (UIIcon) PatientLettersTest.find(tile, UIIcon.class);
    }
}
