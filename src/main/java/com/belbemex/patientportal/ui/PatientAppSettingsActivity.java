/*
 * Hosts the main patient settings fragment and opens sub-pages for health services or
 * communication preferences. On wide screens the sub-page sits in a side container beside the
 * list. Otherwise it replaces the list and goes on the back stack, and changes to that stack drive
 * the toolbar title through updateTitle, which reads currentSettingsPage.
 */
package com.belbemex.patientportal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.ui.CoreBaseActivity;

import unnamed.ServiceLocator;

public class PatientAppSettingsActivity extends CoreBaseActivity implements FragmentManager.OnBackStackChangedListener {

    private FrameLayout additionalSettingsContainer;
    private Pair<Fragment, String> currentSettingsPage = null;

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, PatientAppSettingsActivity.class));
    }

    /**
     * Two panes need room for two list widths. With a list width of 360 px, an 800 px wide screen
     * (800 > 720) is two-pane and a 700 px one is not.
     */
    protected boolean isTwoPane() {
        return ViewUtils.getScreenSize(this).x > getResources().getDimensionPixelSize(R.dimen.app_setting_list_width)*2;
    }

    public void showSettings(String prefKey) {
        // Both pages need a current patient; without one, nothing changes.
        if(ServiceLocator.getInstance().getCurrentPatient() == null) {
            LogUtil.warn(this, "Context Patient not found health service is not loaded");
            return;
        }

        // This is cleared first, so an unknown key leaves no page recorded and returns without a
        // transaction.
        currentSettingsPage = null;
        switch (prefKey) {
            case "patient_pref_health_services":
                currentSettingsPage = Pair.create(new HealthServiceFragment(),
                        getResources().getString(R.string.health_services));
                break;

            case "patient_pref_communications":
                currentSettingsPage = Pair.create(new CommPrefsFragment(
                                new PatientAppSettingsListener(this)),
                        getResources().getString(R.string.comm_pref));
                break;

            default:
                return;
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (isTwoPane()) {
            additionalSettingsContainer.setVisibility(View.VISIBLE);
        } else {
            // Only the single-pane replacement can be undone with back. In two-pane mode the side
            // page is swapped without history.
            trans.addToBackStack(null);
        }
        int id = isTwoPane() ? R.id.flAdditionalSettings : R.id.llSettingsContent;
        trans.replace(id, currentSettingsPage.first, currentSettingsPage.second).commit();
    }

    /**
     * Shows the title of the open settings page, or the default settings title.
     */
    protected void updateTitle() {
        if (currentSettingsPage != null) {
            setTitle(currentSettingsPage.second);
        } else {
            setTitle(getResources().getString(R.string.settings));
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared before the pop so that updateTitle, called by the back stack listener, falls
        // back to the default settings title.
        currentSettingsPage = null;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        additionalSettingsContainer = findViewById(R.id.flAdditionalSettings);

        // Add the main patient settings fragment
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.llSettingsContent, new PatientSettingsFragment(), "tag_main").commit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }

        // Detect back stack changes
        fm.addOnBackStackChangedListener(this);

        updateTitle();

        // Wide screens open communication preferences straight away so the side pane is not empty.
        if (isTwoPane()) {
            // Show 'Communication',  by Default.
            showSettings("patient_pref_communications");
        }
    }

    /**
     * Commits from showSettings run after currentSettingsPage is assigned, so the title set here
     * is the new page's.
     */
    @Override
    public void onBackStackChanged() {
        // Back stack changed
        updateTitle();
    }
}
