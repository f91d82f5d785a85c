/*
 * Collects initials and a year of birth into the registration activity's registration object.
 * Values missing there are prefilled from the current patient, and the logo is chosen from that
 * patient's gender. Text watchers copy every edit back and ask the activity to re-check whether
 * Next is enabled. Tapping the year field opens a year picker instead of the keyboard. Each resume
 * calls the activity's advanceToStepThree.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.ServiceLocator;
import unnamed.YearPickerDialogBuilder;

public class UserInfoFragment extends Fragment {
    private EpilepsyRegistrationActivity activity;

    // UI
    private ImageView logo;
    private EditText nameField;
    private EditText dobField;

    private void bindViews(View root) {
        logo = root.findViewById(R.id.imgLogo);
        nameField = root.findViewById(R.id.etName);
        dobField = root.findViewById(R.id.etDob);
    }

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EpilepsyRegistrationActivity, whose registration fields this page
        // reads and writes.
        activity = (EpilepsyRegistrationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ep_reg_user_info, container, false);
        bindViews(root);

        PatientSearchResult result = ServiceLocator.getInstance().getCurrentPatient();
        if (result != null) {
            String gender = result.getGender();
            // Only the exact strings "Male" and "Female" pick a gendered icon; any other value,
            // including null, uses the default image. With no current patient the logo keeps its
            // layout image.
            if ("Male".equals(gender))
                logo.setImageResource(R.drawable.ic_user_male_circled);
            else if ("Female".equals(gender))
                logo.setImageResource(R.drawable.ic_user_female_circled);
            else
                logo.setImageResource(R.drawable.img_ccmale);
        }


        // Prefill happens only while initials are still null, so text the user entered earlier is
        // kept when the view is rebuilt.
        if (activity.registration.initials == null && result != null) {
            String name = "";

            String forename = ServiceLocator.getInstance().getCurrentPatient().getForename();
            if (forename != null && !forename.trim().isEmpty()) {
                // Takes the first letter of the trimmed forename and of the trimmed surname,
                // upper-cased. For example, " ab" and "cd" give "AC". Blank parts are skipped, and
                // if both are blank, initials stay null.
                name += String.valueOf(forename.trim().charAt(0)).toUpperCase();
            }

            String surname = ServiceLocator.getInstance().getCurrentPatient().getSurname();
            if (surname != null && !surname.trim().isEmpty()) {
                name += String.valueOf(surname.trim().charAt(0)).toUpperCase();
            }

            if (!name.isEmpty())
                activity.registration.initials = name;
        }
        nameField.setText(activity.registration.initials);

        if (activity.registration.yearOfBirth == null && result != null) {
            String dobString = ServiceLocator.getInstance().getCurrentPatient().getDateOfBirth();
            Date dob = DateUtils.parseDate(dobString);
            // An unparseable date leaves yearOfBirth null and the field empty.
            if (dob != null) {
                GregorianCalendar dobCal = new GregorianCalendar();
                dobCal.setTime(dob);
                activity.registration.yearOfBirth = "" + dobCal.get(Calendar.YEAR);
            }
        }
        dobField.setText(activity.registration.yearOfBirth);

        // Watchers are attached after the prefill, so the initial setText calls do not trigger
        // updateNextEnabled.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                activity.registration.initials = s.toString();
                activity.updateNextEnabled();
            }
        });

        dobField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                activity.registration.yearOfBirth = s.toString();
                activity.updateNextEnabled();
            }
        });

        dobField.setOnTouchListener(new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Opens on the stored year when it parses as a number, otherwise on 1980,
                    // within the range 1900 to the current year.
                    Integer savedYear = ValueParser.parseIntOrNull(activity.registration.yearOfBirth);
                    new YearPickerDialogBuilder(activity)
                            .setMinYear(1900)
                            .setMaxYear(new GregorianCalendar().get(Calendar.YEAR))
                            .setSelectedYear(savedYear != null ? savedYear : 1980)
                            .setPositiveButton("OK", new YearPickerDialogBuilder.OnYearSelectedListener() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onYearSelected(DialogInterface dialog, int year) {
                                    activity.registration.yearOfBirth = "" + year;
                                    // setText fires the watcher above, which stores the same value
                                    // again and runs updateNextEnabled.
                                    dobField.setText(activity.registration.yearOfBirth);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .setTitle("Year of Birth")
                            .create().show();
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Every event is consumed, so the EditText's own touch handling never runs; only a
                // single tap, via the detector, does anything.
                return true;
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.advanceToStepThree();
    }
}
