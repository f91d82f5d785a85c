/*
 * Exercises three form features through the app's own screens, each after a fresh sign-in: the
 * hub's data-source filter dialog, the date and time picker on a new seizure entry, and image
 * import from a gallery or camera. The helpers walk view trees (first, all), find a DialogFragment
 * with a view, by tag if one is given (dialog), and send raw touches (touch, tapDay, tapClock)
 * where a custom view reacts to touches rather than clicks. The image tests register a resolvable
 * activity with the shadow package manager so the app's pick or capture intent resolves, then hand
 * a result back through the shadow activity. Stored documents and uploaded files are checked on
 * the PortalServer.
 */
package com.belbemex.patientportal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belbemex.core.controllers.components.editable.datepicker.date.BaseMonthView;
import com.belbemex.core.controllers.components.editable.datepicker.time.RadialPickerLayout;
import com.belbemex.core.ui.filter.v2.apidatasource.ApiDataSourceFilterBanner;
import com.belbemex.core.views.components.datepicker.UIDatePicker;
import com.graphnethealth.mygmphr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.belbemex.patientportal.FormsTest.draft;
import static com.belbemex.patientportal.FormsTest.form;
import static com.belbemex.patientportal.FormsTest.newSeizure;
import static com.belbemex.patientportal.FormsTest.shown;
import static com.belbemex.patientportal.FormsTest.showing;
import static com.belbemex.patientportal.FormsTest.tap;
import static com.belbemex.patientportal.FormsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data source filtering, the form's date and time picker and its image import, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FilterPickerTest {

    @Test
    public void aFilterSetOnTheHubsTestResultsGoesWithTheFeedRequestAndTheRowsShownChange() throws Exception {
        Activity hub = HubDetailTest.openTile(HubDetailTest.signedIn().get(), "Appointments", "Levetiracetam level").get();
        // Before filtering both rows are on screen; ScreenText.of(hub) is the failure message.
        assertTrue(ScreenText.of(hub), HubDetailTest.find(hub.getWindow().getDecorView(), "Full blood count") != null);
        // first skips views that are not shown, so the visible banner is the one tapped.
        first(hub.getWindow().getDecorView(), ApiDataSourceFilterBanner.class).performClick();
        DialogFragment filter = dialog(hub, "ApiFilterDialog");
        // only results that match "normal"
        CheckBox result = all(filter.getView(), CheckBox.class).get(0);
        // The first checkbox in the dialog picks the field to filter on.
        result.setChecked(true);
        // The text box is looked up under the checkbox's grandparent, so it is the first EditText
        // of that same row.
        all((View) result.getParent().getParent(), EditText.class).get(0).setText("normal");
        filter.getView().findViewById(R.id.applyButton).performClick();
        // the portal filters the feed it is asked for
        View screen = hub.getWindow().getDecorView();
        // Polled for up to 10000, because the rows change only after the new feed comes back.
        assertTrue(ScreenText.of(hub), ScreenText.await(() -> HubDetailTest.find(screen, "Levetiracetam level") == null && HubDetailTest.find(screen, "Full blood count") != null, 10000));
        // The banner states the filter now in force.
        assertTrue(ScreenText.of(hub), HubDetailTest.find(screen, "Filter results where Result is normal") != null);
    }

    @Test
    public void aDateAndTimePickedInTheFormShowInTheFieldAndAreSavedWithTheDocument() throws Exception {
        Activity detail = newSeizure();
        // The field is returned so its selected date can be read after the dialog has closed.
        UIDatePicker when = openPicker(detail);
        DialogFragment picker = dialog(detail, "datepicker");
        View pickerView = picker.getView();
        // the ninth of the month shown, then 2 o'clock and a quarter past on the clock face
        BaseMonthView month = first(pickerView, BaseMonthView.class);
        // tapDay searches for day 9's cell instead of computing it, since where it sits depends on
        // the month shown.
        tapDay(month, 9);
        RadialPickerLayout clock = first(pickerView, RadialPickerLayout.class);
        // tapClock works from the clock's width and height, which stay zero until it has been laid
        // out.
        ScreenText.await(() -> clock.isShown() && clock.getWidth() > 0, 5000);
        // Hour face: 60 / 30 degrees per hour = 2. On a 400×400 face at reach 0.9, r = 180, so x =
        // 200 + 180·sin60° ≈ 356 and y = 200 − 180·cos60° = 110.
        tapClock(clock, 60, 0.9f);
        // Minute face: 90 / 6 degrees per minute = 15.
        tapClock(clock, 90, 0.9f);
        // The test relies on negativeButton setting the field's date, as the next lines read it
        // back from the field.
        pickerView.findViewById(R.id.negativeButton).performClick();
        ScreenText.await(() -> when.getRawSelectedDate() != null, 5000);
        Calendar picked = Calendar.getInstance();
        picked.setTime(when.getRawSelectedDate());
        // Only day, hour and minute are checked; month and year are whatever the picker was
        // showing.
        assertTrue(String.valueOf(picked.getTime()), picked.get(Calendar.DAY_OF_MONTH) == 9 && picked.get(Calendar.HOUR_OF_DAY) == 2 && picked.get(Calendar.MINUTE) == 15);
        // The field shows day first, so the ninth at 02:15 reads 09/<month>/<year> 02:15.
        String shownDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(picked.getTime());
        assertTrue(shown(detail), showing(detail, shownDate));
        // Unknown sets Seizure.Type, the value draft uses to find the saved document.
        tap(detail, "Unknown");
        saveAsDraft(detail);
        // Formatted only to the minute, so startsWith accepts whatever seconds or zone the stored
        // value carries after it.
        String iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.UK).format(picked.getTime());
        assertTrue(ScreenText.await(() -> draft("Seizure.Type", "Unknown") != null, 10000));
        assertTrue(String.valueOf(draft("Seizure.Type", "Unknown")), String.valueOf(value(draft("Seizure.Type", "Unknown"), "Seizure.Date")).startsWith(iso));
    }

    @Test
    public void theFormsDateAndTimePickerStillShowsItsClockAfterTheScreenIsMadeAgain() throws Exception {
        Activity detail = newSeizure();
        // The field returned is not needed here, only the dialog it opens.
        openPicker(detail);
        // the ninth of the month shown moves the picker on to its clock
        tapDay(first(dialog(detail, "datepicker").getView(), BaseMonthView.class), 9);
        // the screen is made again (as on a rotation), the picker from its saved state
        Activity again = ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(detail), "controller")).recreate().get();
        // The controller is read from the shadow's private field so the same activity can be
        // recreated; the new activity gets the dialog back from saved state, under its tag.
        View pickerView = dialog(again, "datepicker").getView();
        // Finding a RadialPickerLayout shows the restored picker came back on its clock page, not
        // its calendar.
        assertTrue(shown(again), ScreenText.await(() -> first(pickerView, RadialPickerLayout.class) != null, 5000));
    }

    /** Taps the form's date field, which opens its date and time picker. */
    private static UIDatePicker openPicker(Activity detail) {
        UIDatePicker when = first(detail.getWindow().getDecorView(), UIDatePicker.class);
        // A down and an up, mid-width and 5 px from the top, go to the field's text instead of
        // performClick, so its touch handling is what opens the picker.
        touch(when.getTextView(), when.getTextView().getWidth() / 2f, 5, MotionEvent.ACTION_DOWN);
        touch(when.getTextView(), when.getTextView().getWidth() / 2f, 5, MotionEvent.ACTION_UP);
        return when;
    }

    /** An app on the device (package and class "<package>.<Class>") that answers the intent. */
    private static void installApp(Intent intent, String activity) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // The package is everything before the last dot, so "com.example.gallery.Pick" gives
        // "com.example.gallery". A name with no dot makes lastIndexOf return -1, and substring
        // then throws.
        app.activityInfo.packageName = activity.substring(0, activity.lastIndexOf('.'));
        app.activityInfo.name = activity;
        // The shadow package manager now resolves an intent matching this one to the activity
        // built here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Edits the form's options and taps its image field, which offers the camera and the gallery. */
    private static void openImageField(Activity detail) throws Exception {
        // The image field's tap target is only checked once edit options are on.
        shadowOf(detail).clickMenuItem(R.id.menuEditOptions);
        assertTrue(shown(detail), showing(detail, "Tap to add an image"));
        tap(detail, "Tap to add an image");
    }

    @Test
    public void anImageFromTheGalleryIsUploadedAndShownAgainWhenTheDocumentIsReopened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a gallery app on the device
        installApp(new Intent(Intent.ACTION_PICK).setType("image/*"), "com.example.gallery.Pick");
        File photo = new File(app.getExternalFilesDir(null), "rash.png");
        // A blank 16×12 RGB image written as a real PNG file, so the app has valid image bytes to
        // copy and upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);

        // A seeded published seizure document with Generalised ticked, as the next check confirms.
        String id = "9bc069bd-703e-54ae-8abe-bb0b5b6f5a02";
        Activity home = SignIn.signedIn(AppStart.server());
        Activity detail = form(home, id, null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Generalised"));
        openImageField(detail);
        assertTrue(shown(detail), tap(detail, "Choose from the gallery"));
        // The pick request the form started is taken from the shadow and answered with the file's
        // URI, as a gallery would answer it.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // With a null tag, the last DialogFragment with a view in the manager's list is returned,
        // here the image selection.
        DialogFragment selection = dialog(detail, null);
        ((TextView) selection.getView().findViewById(R.id.edtImageName)).setText("Rash on arm");
        selection.getView().findViewById(R.id.btnUploadImage).performClick();
        // uploaded to the portal, then read back for the field
        assertTrue(shown(detail), showing(detail, "Rash on arm"));
        assertTrue(AppStart.server().stored("Files").size() > 0);
        // the whole file went: the app's PNG copy reached the portal up to its end chunk (IEND and its CRC)
        com.fasterxml.jackson.databind.JsonNode files = AppStart.server().stored("Files");
        // Content holds the uploaded bytes Base64-encoded; the last stored file is taken to be
        // this upload.
        byte[] sent = java.util.Base64.getDecoder().decode(files.get(files.size() - 1).path("Content").asText());
        // The last 8 bytes are decoded as ISO-8859-1, which maps each byte to exactly one char, so
        // the comparison is byte for byte.
        assertEquals("IEND\u00aeB`\u0082", new String(sent, sent.length - 8, 8, java.nio.charset.StandardCharsets.ISO_8859_1));
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Save changes"));
        tap(detail, "Save changes");
        // RevisionNumber reaching 2 marks the save as done, and Seizure.Photo is only read after
        // that.
        assertTrue(ScreenText.await(() -> FormsTest.document(id).path("RevisionNumber").asInt() == 2, 10000));
        assertTrue(FormsTest.document(id).toString(), value(FormsTest.document(id), "Seizure.Photo") != null);

        // the document reopened
        Activity again = form(home, id, null);
        // The reopened form reads the document back from the server, so the image name on screen
        // shows the photo value was stored and read again.
        assertTrue(shown(again), showing(again, "[AppCompatCheckBox on] Generalised") && showing(again, "Rash on arm"));
    }

    @Test
    public void aTurnedPhotoPickedFromTheGalleryStaysAsItIsInTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installApp(new Intent(Intent.ACTION_PICK).setType("image/*"), "com.example.gallery.Pick");
        // a photo the camera took turned (EXIF orientation 6, shown a quarter turn clockwise)
        File photo = new File(app.getExternalFilesDir(null), "turned.jpg");
        // The same blank image, saved as JPEG so it can carry the EXIF tag set next.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
        // saveAttributes rewrites the file, and original is read after it, so it holds the turned
        // file's bytes.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] original = java.nio.file.Files.readAllBytes(photo.toPath());

        Activity detail = form(SignIn.signedIn(AppStart.server()), "9bc069bd-703e-54ae-8abe-bb0b5b6f5a02", null);
        assertTrue(shown(detail), showing(detail, "[AppCompatCheckBox on] Generalised"));
        openImageField(detail);
        assertTrue(shown(detail), tap(detail, "Choose from the gallery"));
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the turned copy is offered for upload, and the gallery's file keeps its bytes and its orientation
        DialogFragment selection = dialog(detail, null);
        // The path offered for upload is a copy under the app's files/camera directory with the
        // same name, not the gallery's file.
        assertEquals(new File(new File(app.getFilesDir(), "camera"), "turned.jpg").getPath(),
                ((TextView) selection.getView().findViewById(R.id.txtPath)).getText().toString());
        // Byte equality shows that the import wrote its result elsewhere and left the picked file
        // as it was.
        assertTrue(java.util.Arrays.equals(original, java.nio.file.Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsOfferedForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        installApp(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera.Capture");

        Activity detail = form(SignIn.signedIn(AppStart.server()), "9bc069bd-703e-54ae-8abe-bb0b5b6f5a02", null);
        openImageField(detail);
        assertTrue(shown(detail), tap(detail, "Use the camera"));
        // the camera app is handed the app's own file to write, through the image provider
        Intent capture = shadowOf(detail).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is the content URI the capturing app is asked to write to.
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".imageprovider", output.getAuthority());
        // The URI's last segment names a file under files/camera, and the test writes an image
        // there itself, acting as the camera app.
        File photo = new File(new File(app.getFilesDir(), "camera"), output.getLastPathSegment());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // No data intent is returned, so the form must pick up the file it handed out rather than
        // anything in the result.
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        DialogFragment selection = dialog(detail, null);
        // The offered path is that same file under files/camera.
        assertEquals(photo.getPath(), ((TextView) selection.getView().findViewById(R.id.txtPath)).getText().toString());
    }

    /**
     * Save and Exit from the save menu; FormsTest.draft later finds the result among documents
     * flagged IsDraft.
     */
    private static void saveAsDraft(Activity detail) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.actionSave);
        assertTrue(shown(detail), showing(detail, "Save and Exit"));
        tap(detail, "Save and Exit");
    }

    /**
     * Polls the support fragment manager for up to 10000 for a DialogFragment that has a view, and
     * the given tag when one is given. With several matches the last in the list wins. Fails with
     * the screen text if none appears.
     */
    private static DialogFragment dialog(Activity activity, String tag) throws Exception {
        // A one-element array, so the lambda can hand its result out.
        DialogFragment[] found = new DialogFragment[1];
        ScreenText.await(() -> {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // getView() != null leaves out dialogs whose views are not yet created.
                if (f instanceof DialogFragment && (tag == null || tag.equals(f.getTag())) && f.getView() != null) found[0] = (DialogFragment) f;
            }
            return found[0] != null;
        }, 10000);
        assertTrue(shown(activity), found[0] != null);
        return found[0];
    }

    private static void touch(View v, float x, float y, int action) {
        // downTime is 0 for both, with an event time of 0 for a down and 50 for an up, so a down
        // then up pair reads as one 50 ms press.
        v.dispatchTouchEvent(MotionEvent.obtain(0, action == MotionEvent.ACTION_UP ? 50 : 0, action, x, y, 0));
    }

    /**
     * Waits for layout, then scans the month view on a 4 px grid row by row and sends a single
     * ACTION_UP at the first point getDayFromLocation maps to the day. Throws when no point maps
     * to it, e.g. day 31 in a 30-day month.
     */
    private static void tapDay(BaseMonthView month, int day) throws Exception {
        ScreenText.await(() -> month.getWidth() > 0, 5000);
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == day) {
                    touch(month, x, y, MotionEvent.ACTION_UP);
                    return;
                }
            }
        }
        throw new AssertionError("day " + day + " not in the month view");
    }

    /** Touches the clock face at the angle (degrees from 12 o'clock) and the fraction of its radius. */
    private static void tapClock(RadialPickerLayout clock, double degrees, float reach) {
        // Radius is half the shorter side times reach. Angle 0 is 12 o'clock and grows clockwise,
        // so sin gives the x offset and −cos the y offset, since screen y grows downward. For a
        // 300×400 view at reach 0.9 and 90°: r = 135, x = 150 + 135 = 285, y = 200.
        float r = Math.min(clock.getWidth(), clock.getHeight()) / 2f * reach;
        float x = (float) (clock.getWidth() / 2f + r * Math.sin(Math.toRadians(degrees)));
        float y = (float) (clock.getHeight() / 2f - r * Math.cos(Math.toRadians(degrees)));
        touch(clock, x, y, MotionEvent.ACTION_DOWN);
        touch(clock, x, y, MotionEvent.ACTION_UP);
    }

    /**
     * Depth-first, parent before children, collecting every view of the kind whether shown or not;
     * the root itself counts if it matches.
     */
    static <T> java.util.List<T> all(View v, Class<T> kind) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (kind.isInstance(v)) out.add(kind.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), kind));
        }
        return out;
    }

    /**
     * Depth-first, returning the first match that isShown, or null. A hidden match is passed over,
     * but its children are still searched.
     */
    @SuppressWarnings("unchecked")
    static <T> T first(View v, Class<T> kind) {
        if (kind.isInstance(v) && v.isShown()) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }
}
