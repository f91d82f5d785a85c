/*
 * Inflates a bar layout into itself and fills it once, at construction, with the current patient
 * from the service locator. It shows the initials in a round coloured badge, the full name, and
 * the last login time. All data is read in init, so the view shows the patient who was current at
 * creation and nothing in it refreshes the display later.
 */
package com.belbemex.patientportal.sharedprofile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.helpers.LoginDateTracker;

import java.util.Date;

import unnamed.PatientDetailsFormatter;
import unnamed.ServiceLocator;

/**
 * Selector view showing the currently selected patient.
 */
public class SharedPatientSelectorView extends LinearLayout {

    private TextView profileIcon;
    private ImageView backArrow;
    private TextView patientName;
    private TextView lastLoggedIn;
    private CardView patientProfileCard;
    private CardView sharedPatientCard;

    public SharedPatientSelectorView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * attrs is null from the only constructor. The views must be bound before showPatient touches
     * them.
     */
    private void init(Context context, AttributeSet attrs) {
        LinearLayout.inflate(context, R.layout.view_user_profile_selector_bar_selected, this);
        bindViews();
        PatientSearchResult patient = ServiceLocator.getInstance().getCurrentPatient();
        showPatient(patient);
    }

    /**
     * Sets an oval of a fixed colour as the badge background. Its intrinsic size comes from the
     * icon's measured size, though a background drawable is still stretched to the view's bounds
     * when drawn.
     */
    private void styleProfileIcon(String initially) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.setIntrinsicHeight(profileIcon.getMeasuredHeight());
        oval.setIntrinsicWidth(profileIcon.getMeasuredWidth());

        int iconColor = Color.parseColor("#3FA554");

        oval.getPaint().setColor(iconColor);
        profileIcon.setBackground(oval);
    }

    private void bindViews() {
        profileIcon = findViewById(R.id.tvProfileIcon);
        backArrow = findViewById(R.id.ivBackArrow);
        patientName = findViewById(R.id.tvPatientName);
        lastLoggedIn = findViewById(R.id.tvLastLoggedIn);
        patientProfileCard = findViewById(R.id.vPatientProfileCard);
        sharedPatientCard = findViewById(R.id.vSharedPatientCard);
    }

    @SuppressLint("SetTextI18n")
    private void showPatient(@Nullable PatientSearchResult patientUser) {
        // The patient may be null here, and it is passed to the formatter as is.
        String nameInitials = PatientDetailsFormatter.getInitials(patientUser);
        profileIcon.setText(nameInitials);

        String name = PatientDetailsFormatter.getFullName(patientUser);
        patientName.setText(name);

        // The cast requires the view to be built with a CoreBaseActivity as its context; any other
        // context throws ClassCastException here.
        Date dt =LoginDateTracker.INSTANCE.getLastLogin((CoreBaseActivity) getContext());
        lastLoggedIn.setText("Last Logged in "+ DateUtils.SHORT_DATE_TIME_FORMAT.format(dt));

        styleProfileIcon(nameInitials);

        onBindComplete();
    }

    private void onBindComplete() {

    }
}
