/*
 * Shows a dialog for adding one event, with a title, start, end and all-day flag passed in by the
 * caller, to one of the device calendars through the CalendarContract provider. show checks both
 * calendar permissions first. If either is missing it only requests them and opens nothing.
 * Otherwise it stores the event values as fragment arguments. onAttach reads the calendars into a
 * list, onCreateView reads the arguments and prints the dates, and onViewCreated fills the spinner
 * from that list and preselects an entry. The add button inserts an event row for the chosen
 * calendar and closes the dialog. The window is sized to the screen on resume and on each
 * configuration change.
 */
package unnamed;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.ui.CoreBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AddEventDialogFragment
        extends DialogFragment
        implements View.OnClickListener {
    /**
     * Column order here fixes the indexes 0 to 3 that onAttach reads from the cursor.
     */
    public static final String[] CALENDAR_PROJECTION;
    @SuppressLint({"SimpleDateFormat"})
    public static final SimpleDateFormat DATE_FORMAT;
    @SuppressLint({"SimpleDateFormat"})
    public static final SimpleDateFormat DATE_TIME_FORMAT;
    /**
     * Event start and end in epoch milliseconds, copied from the arguments in onCreateView and
     * written unchanged into the inserted row.
     */
    private long beginMillis;
    private long endMillis;
    private boolean allDay;

    static {
        CALENDAR_PROJECTION = new String[]{"_id", "account_name", "calendar_displayName", "account_type"};
        DATE_FORMAT = new SimpleDateFormat("EEE dd MMM, yyyy");
        DATE_TIME_FORMAT = new SimpleDateFormat("EEE dd MMM, yyyy HH:mm");
    }

    private String title;
    private Spinner calendarSpinner;
    private TextView titleView;
    private TextView startView;
    private TextView endView;
    private Button addButton;
    private Button cancelButton;

    /**
     * Filled in onAttach before any view exists, then copied into the spinner adapter in
     * onViewCreated.
     */
    private ArrayList<CalendarEntry> calendars = new ArrayList<>();

    private void bindViews(View view) {
        this.calendarSpinner = (Spinner) view.findViewById(R.id.calendarSpinner);
        this.titleView = ((TextView) view.findViewById(R.id.titleText));
        this.startView = ((TextView) view.findViewById(R.id.startText));
        this.endView = ((TextView) view.findViewById(R.id.endText));
        this.addButton = ((Button) view.findViewById(R.id.addButton));
        this.cancelButton = ((Button) view.findViewById(R.id.cancelButton));
        this.addButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    public static void show(CoreBaseActivity activity, String subject, long start, long end, boolean all_day) {
        // Both permissions must compare equal to the granted result. Checking just one is not
        // enough, because onAttach reads calendars and onClick writes events.
        if ((ContextCompat.checkSelfPermission(activity, "android.permission.READ_CALENDAR") == 0) && (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_CALENDAR") == 0)) {
            AddEventDialogFragment dialog = new AddEventDialogFragment();
            Bundle extras = new Bundle();
            extras.putString("k_subject", subject);
            extras.putLong("k_start", start);
            extras.putLong("k_end", end);
            extras.putBoolean("k_all_day", all_day);
            dialog.setArguments(extras);
            dialog.show(activity.getSupportFragmentManager(), "calendar");
        } else {
            // Request code 0 is used, and no dialog is shown on this path, even if the user grants
            // the permissions later.
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"}, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, so it is called here,
        // right after the base dialog is built and before onCreateView's view is attached.
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only calendars whose access level is at least 600 are returned, ordered by id. The
        // spinner keeps this order.
        ContentResolver contentResolver = getActivity().getContentResolver();

        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, "calendar_access_level >= ?", new String[]{"600"}, "_id asc");

        // query can return null, for example when the provider is unavailable. The list then stays
        // empty and the spinner shows nothing.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CalendarEntry calendarEntry = new CalendarEntry();
                    calendarEntry.id = cursor.getInt(0);
                    calendarEntry.accountName = cursor.getString(1);
                    calendarEntry.displayName = cursor.getString(2);
                    calendarEntry.accountType = cursor.getString(3);
                    this.calendars.add(calendarEntry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.addButton) {
            CalendarEntry selected = (CalendarEntry) this.calendarSpinner.getSelectedItem();
            // The selection is null when no calendar was found. The click is then ignored and the
            // dialog stays open.
            if (selected == null) {
                return;
            }
            long calId = selected.id;

            ContentValues values = new ContentValues();
            values.put("calendar_id", Long.valueOf(calId));
            values.put("title", this.title);
            values.put("description", this.title);
            values.put("dtstart", Long.valueOf(this.beginMillis));
            values.put("dtend", Long.valueOf(this.endMillis));
            values.put("allDay", Boolean.valueOf(this.allDay));
            // The provider requires a time zone when an event is inserted, so the device's default
            // zone id is sent, for all-day events too.
            values.put("eventTimezone", TimeZone.getDefault().getID());

            Uri uri = getActivity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);

            long eventID;
            if (uri != null) {
                // The returned content Uri ends with the new event's row id, which is parsed here
                // only so it can be logged.
                eventID = Long.parseLong(uri.getLastPathSegment());

                Log.d("Calendar", eventID + " event added");
                Toast.makeText(getActivity(), "Event has been added to your Calendar", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Event could not be added to your Calendar", Toast.LENGTH_SHORT).show();
            }

            // The dialog closes whether or not the insert worked. The toast is the only sign of
            // the outcome.
            dismiss();
        } else if (view == this.cancelButton) {
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateWindowSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, because the dialog supplies the window that holds this view.
        View view = inflater.inflate(R.layout.addEventDialog, null);

        bindViews(view);

        // getArguments is assumed non-null, which holds when the fragment is created through show.
        Bundle args = getArguments();
        this.title = args.getString("k_subject");
        this.beginMillis = args.getLong("k_start");
        this.endMillis = args.getLong("k_end");
        this.allDay = args.getBoolean("k_all_day");

        this.titleView.setText(this.title);
        // All-day events show only the date. Timed events add hours and minutes, for example "Mon
        // 03 Jun, 2024" against "Mon 03 Jun, 2024 14:30".
        if (this.allDay) {
            this.startView.setText(DATE_FORMAT.format(new Date(this.beginMillis)));
            this.endView.setText(DATE_FORMAT.format(new Date(this.endMillis)));
        } else {
            this.startView.setText(DATE_TIME_FORMAT.format(new Date(this.beginMillis)));
            this.endView.setText(DATE_TIME_FORMAT.format(new Date(this.endMillis)));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateWindowSize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resource 0 is passed because getView and getDropDownView both inflate their own two-line
        // rows. Each row shows the calendar's display name above its account name.
        ArrayAdapter<CalendarEntry> adapter = new ArrayAdapter<CalendarEntry>(getActivity(), 0) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(android.R.layout.two_line_list_item, null);
                }
                int padding = DensityScaler.dpToPx(6);
                // The padding is applied only to dropdown rows: 6 dp at top and bottom and 12 dp
                // at the sides.
                convertView.setPadding(padding * 2, padding, padding * 2, padding);

                TextView displayNameView = (TextView) convertView.findViewById(android.R.id.text1);
                TextView accountNameView = (TextView) convertView.findViewById(android.R.id.text2);

                AddEventDialogFragment.CalendarEntry entry = getItem(position);
                displayNameView.setText(entry.displayName);
                accountNameView.setText(entry.accountName);

                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(android.R.layout.two_line_list_item, null);
                }
                TextView displayNameView = (TextView) convertView.findViewById(android.R.id.text1);
                TextView accountNameView = (TextView) convertView.findViewById(android.R.id.text2);

                AddEventDialogFragment.CalendarEntry entry = getItem(position);
                displayNameView.setText(entry.displayName);
                accountNameView.setText(entry.accountName);

                return convertView;
            }
        };
        this.calendarSpinner.setAdapter(adapter);
        // Items are added after setAdapter, and the adapter refreshes the spinner when they
        // arrive.
        adapter.addAll(this.calendars);

        // preselect the last calendar that is not a local one
        int preselect = 0;

        int size = this.calendars.size();
        // The loop does not stop at the first match, so the last non-local calendar wins. For
        // account types [LOCAL, A, LOCAL, B] it picks index 3. If every calendar is local, index 0
        // stays selected.
        for (int i = 0; i < size; i++) {
            CalendarEntry calendarEntry = this.calendars.get(i);
            if (!calendarEntry.accountType.equals(CalendarContract.ACCOUNT_TYPE_LOCAL)) {
                preselect = i;
            }
        }
        this.calendarSpinner.setSelection(preselect);
    }

    /**
     * The dialog is sized to the screen minus a 12 dp margin, capped at 600 by 500 dp. Suppose the
     * margin converts to 36 px and the caps to 1800 and 1500 px. A 1080 by 2340 screen then gives
     * 1044 wide, and the height is capped to 1500.
     */
    public void updateWindowSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);

        int scaleMargin = DensityScaler.dpToPx(12);

        int winWidth = screenSize.x - scaleMargin;
        int winHeight = screenSize.y - scaleMargin;

        int maxWidth = DensityScaler.dpToPx(600);
        int maxHeight = DensityScaler.dpToPx(500);

        if (winWidth > maxWidth) {
            winWidth = maxWidth;
        }
        if (winHeight > maxHeight) {
            winHeight = maxHeight;
        }
        // getDialog is non-null here because both callers run after onCreateDialog has built the
        // dialog.
        getDialog().getWindow().setLayout(winWidth, winHeight);
    }

    /**
     * One calendar row from the query. id is passed as calendar_id on insert, and accountType
     * decides the preselection.
     */
    private static class CalendarEntry {
        public int id;
        public String accountName;
        public String displayName;
        public String accountType;
    }
}
