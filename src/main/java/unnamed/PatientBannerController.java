/*
 * Shows patient details in a banner inside the activity's app bar. bindPatient must run first.
 * Each call looks the banner views up again under the AppBarLayout and stores them in banner,
 * which setupView and onSearchVisibilityChanged read, skipping their work while it or the views
 * they need are null. bindPatient fills in the name, age, details and gender icon, applies or
 * undoes deceased styling, and sets scroll and click behaviour from the activity's UI config.
 * Click handlers look up the current activity from CoreApplication when they fire, not the
 * activity passed in.
 */
package unnamed;


import com.belbemex.core.R;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.ResultListener;
import com.belbemex.core.helpers.ui.PopupHelper;
import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.CoreDetailActivity;
import com.belbemex.core.views.text.TruncatableTextView;

import java.util.HashMap;

public class PatientBannerController extends AppBarActivityView {

    /**
     * Null until bindPatient builds it, and replaced on every later bindPatient call that gets
     * past its null checks.
     */
    private PatientBannerViews banner;

    @Override
    public void setupView(final CoreBaseActivity activity, boolean isHome, int orientation) {
        // Before bindPatient, or in layouts without the alert views, this returns without changing
        // anything.
        if (banner == null || banner.alertLayout == null || banner.alertButton == null) {
            return;
        }

        // The alert is shown only on the home screen, and only when the UI config enables it.
        boolean showBanner = activity.getUiConfig().showPatientAlert && isHome;
        if (showBanner) {
            banner.alertLayout.setVisibility(View.VISIBLE);
            banner.alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap menuItems = new HashMap<>();

                    // A single entry, keyed by its label, with a null value.
                    menuItems.put("Patient Alert", null);

                    PopupHelper.showMenu(v, menuItems, new ResultListener<Void>() {
                        @Override
                        public void onResult(Void result) {
                            // Resolved when the menu result arrives; if that activity is not a
                            // CorePortalBaseActivity, nothing happens.
                            CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
                            if (currentActivity instanceof CorePortalBaseActivity) {
                                CorePortalBaseActivity portalBaseActivity = (CorePortalBaseActivity) currentActivity;
                                portalBaseActivity.openPatientAlerts();
                            }
                        }
                    });
                }
            });
        } else {
            banner.alertLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSearchVisibilityChanged(boolean showBanner) {
        // When called before bindPatient or without a banner layout, visibility is left as it is.
        if (banner == null || banner.bannerLayout == null) {
            return;
        }
        banner.bannerLayout.setVisibility(showBanner ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindPatientHeader(FrameLayout container, PatientSearchResult currentTabletPatient) {

    }

    @Override
    public void bindPatient(final CoreBaseActivity activity, PatientSearchResult currentTabletPatient) {
        AppBarLayout appBarLayout = activity.getAppBarLayout();
        // With no patient, the error is logged and banner keeps whatever views an earlier call
        // found.
        if (currentTabletPatient == null) {
            LogUtil.logException(PatientBannerController.class, new Exception("Error finding patient information"));
            return;
        }
        if (appBarLayout == null) {
            LogUtil.logException(PatientBannerController.class, new Exception("app bar not found"));
            return;
        }

        // findViewById gives null for ids missing from this app bar, which the null checks here
        // and in setupView rely on.
        banner = new PatientBannerViews(appBarLayout);
        if (banner.bannerLayout == null) {
            LogUtil.debug(this, "no patient banner defined");
            return;
        }

        // With the banner turned off, it is hidden and 0 is passed to setScrollFlags on the toolbar's layout
        // params.
        if (!activity.getUiConfig().showPatientBanner) {
            banner.bannerLayout.setVisibility(View.GONE);
            // The cast holds only if the toolbar's layout params are AppBarLayout.LayoutParams, as
            // they are for a direct child of an AppBarLayout.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) banner.toolbar.getLayoutParams();
            params.setScrollFlags(0);
        } else {
            banner.nameText.setText(PatientDetailsFormatter.getName(currentTabletPatient));
            banner.ageText.setText(PatientAgeFormatter.formatAge(currentTabletPatient));
            banner.infoText.setText(PatientDetailsFormatter.getDetails(currentTabletPatient, true));

            String gender = PatientDetailsFormatter.getGender(currentTabletPatient);

            int icon;
            // Strings are compared exactly and null-safely, so "male", null or any other value
            // falls through to the unknown icon.
            if ("Male".equals(gender)) {
                icon = R.drawable.genderMale;
            } else if ("Female".equals(gender)) {
                icon = R.drawable.genderFemale;
            } else if ("Not recorded".equals(gender)) {
                icon = R.drawable.genderNotRecorded;
            } else {
                icon = R.drawable.genderUnknown;
            }
            banner.genderIcon.setImageResource(icon);

            // A null or blank date of death gives the name and details the age line's colour and
            // typeface and no icon, undoing an earlier deceased patient's styling on the same views.
            // Any other value marks the name and details in red and adds the deceased icon.
            if (currentTabletPatient.getDateOfDeath() != null && !currentTabletPatient.getDateOfDeath().trim().isEmpty()) {
                banner.infoText.setTextColor(Color.parseColor("#ba2325"));
                banner.nameText.setTextColor(Color.parseColor("#ba2325"));
                banner.infoText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.deceased, 0, 0, 0);
                banner.infoText.setTypeface(TypefaceCache.getTypeface(activity, 3));
            } else {
                // Copies the age line's whole ColorStateList, so state-dependent colours from the
                // layout carry over.
                banner.infoText.setTextColor(banner.ageText.getTextColors());
                banner.nameText.setTextColor(banner.ageText.getTextColors());
                banner.infoText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                banner.infoText.setTypeface(banner.ageText.getTypeface());
            }

            attachAppBarOffset(activity, appBarLayout, banner.bannerLayout);

            // Clickability is decided on every bind, so turning the flag off later undoes a
            // listener set by an earlier bind.
            if (activity.getUiConfig().patientBannerClickable) {
                banner.bannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CoreBaseActivity current = CoreApplication.getCurrentActivity();
                        // With no current activity, the tap is ignored.
                        if (current == null) {
                            return;
                        }
                        // Shadows the outer appBarLayout, because the current activity's app bar
                        // may differ from the one bound here.
                        final AppBarLayout appBarLayout = current.getAppBarLayout();

                        if (appBarLayout != null) {
                            // The app bar is asked to expand first, and the control centre is
                            // opened from a runnable posted on the app bar's animation timing at
                            // least 300 ms later.
                            appBarLayout.setExpanded(true);

                            ViewCompat.postOnAnimationDelayed(appBarLayout, new Runnable() {
                                @Override
                                public void run() {
                                    // The switch option is shown only for a CoreDetailActivity whose
                                    // overlay is visible.
                                    final boolean showsSwitch = current instanceof CoreDetailActivity
                                            && ((CoreDetailActivity) current).isOverlayVisible();
                                    current.getAppSettings().openPatientControlCentre(current, showsSwitch);
                                }
                            }, 300L);
                        }
                    }
                });
            } else {
                // setOnClickListener makes a view clickable even when given null, so
                // setClickable(false) must follow it.
                banner.bannerLayout.setOnClickListener(null);
                banner.bannerLayout.setClickable(false);
            }
        }
    }

    /**
     * Holds the banner views found under one root view; any missing id leaves its field null.
     */
    private static class PatientBannerViews {
        public AppBarLayout appBar;
        public Toolbar toolbar;
        public FrameLayout bannerLayout;
        public TruncatableTextView nameText;
        private final ImageView genderIcon;
        public TextView ageText;
        public TextView infoText;
        private final FrameLayout alertLayout;
        private final ImageButton alertButton;

        PatientBannerViews(View root) {
            appBar = root.findViewById(R.id.appBar);
            // The appBar id must be found in the root, because the toolbar is looked up inside it.
            toolbar = appBar.findViewById(R.id.toolbar);
            bannerLayout = root.findViewById(R.id.patientBanner);
            nameText = root.findViewById(R.id.patientName);
            genderIcon = root.findViewById(R.id.patientGenderIcon);
            ageText = root.findViewById(R.id.patientAge);
            infoText = root.findViewById(R.id.patientDetails);
            alertLayout = root.findViewById(R.id.alertContainer);
            alertButton = root.findViewById(R.id.alertButton);
        }
    }
}
