/*
 * Shows alerts grouped into five severity levels, with a two-button filter that switches the list
 * between active and inactive alerts. The constructor sorts the supplied severities into one list
 * per level, inflates the layout, fills it with the active view, then binds the patient banner.
 * The banner step must follow inflation because it uses a container found there. Each redraw
 * clears the list container and rebuilds, for every level from severe down to no risk, an
 * AlertHeader followed by AlertView cards. The five level lists are state shared by both list
 * builders and the filter listener.
 */
package com.belbemex.core.views.alerts;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.alerts.ContextAlertDetail;
import com.belbemex.core.models.alerts.ContextAlertSeverity;
import com.belbemex.core.models.alerts.ContextAlerts;
import com.belbemex.core.ui.CoreBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBarActivityView;
import unnamed.PatientBanner;
import unnamed.ServiceLocator;

@SuppressLint("ViewConstructor")

public class AlertsView extends LinearLayout {

    private RadioGroup filterGroup;
    private RadioButton activeButton;
    private RadioButton inactiveButton;
    private LinearLayout listContainer;

    private List<ContextAlertSeverity> severities;

    private List<ContextAlertDetail> severeAlerts;
    private List<ContextAlertDetail> mediumAlerts;
    private List<ContextAlertDetail> mildAlerts;
    private List<ContextAlertDetail> lowAlerts;
    private List<ContextAlertDetail> noRiskAlerts;

    private FrameLayout bannerContainer;

    /**
     * A null alerts object leaves severities null, so no groups are built and the list and filter
     * are never populated.
     */
    public AlertsView (Context context, ContextAlerts alerts){
        super(context);

        if (alerts != null){
            severities = alerts.getAlertSeverities();
        }

        groupBySeverity();
        initViews();

        showBanner();

    }


    /**
     * Runs before initViews so that the first showActiveAlerts call finds the lists filled.
     * Entries with a null or unrecognised severity are dropped. Several entries with the same
     * level are merged into one list in input order.
     */
    private void groupBySeverity(){
        if (severities != null){
            noRiskAlerts = new ArrayList<ContextAlertDetail>();
            lowAlerts = new ArrayList<ContextAlertDetail>();
            mildAlerts = new ArrayList<ContextAlertDetail>();
            mediumAlerts = new ArrayList<ContextAlertDetail>();
            severeAlerts = new ArrayList<ContextAlertDetail>();

            for (ContextAlertSeverity severity : severities) {
                // getSeverity returns an Integer, so this null check guards the unboxing done by
                // the switch.
                Integer severityInt = severity.getSeverity();
                if (severityInt != null){
                    switch ( severityInt){
                        case 0:
                            noRiskAlerts.addAll(severity.getAlerts());
                            break;
                        case 1:
                            lowAlerts.addAll(severity.getAlerts());
                            break;
                        case 2:
                            mildAlerts.addAll(severity.getAlerts());
                            break;
                        case 3:
                            mediumAlerts.addAll(severity.getAlerts());
                            break;
                        case 4:
                            severeAlerts.addAll(severity.getAlerts());
                            break;
                    }
                }

            }
        }
    }


    /**
     * Counts alerts whose flag is true or null, the same rule showActiveAlerts uses to pick cards.
     * For example, flags true, null, false give 2.
     */
    private int countActive(List<ContextAlertDetail> list){
        int count = 0;

        if (list == null || list.isEmpty()) {
            return count;
        }

        for (ContextAlertDetail alert : list){
            if(alert.getActive() != null){
                if (alert.getActive()){
                    count++;
                }
            }
            // A null flag is counted in this separate check, since the first check skips it.
            if (alert.getActive() == null){
                count++;
            }
        }

        return count;
    }

    /**
     * Counts only alerts explicitly marked false, so flags true, null, false give 1. Together with
     * countActive, every alert is counted exactly once.
     */
    private int countInactive(List<ContextAlertDetail> list){
        int count = 0;

        if (list == null || list.isEmpty()) {
            return count;
        }

        for (ContextAlertDetail alert : list){
            if(alert.getActive() != null){
                if (!alert.getActive()){
                    count++;
                }
            }
        }

        return count;
    }


    private void initViews(){
        // The context must be an Activity for the inflater cast. The layout must contain both
        // radio buttons and the filter label, which are used without null checks.
        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.alertsView, null);

        listContainer = (LinearLayout) layout.findViewById(R.id.alertsList);

        bannerContainer = (FrameLayout) layout.findViewById(R.id.alertsBanner);
        filterGroup = (RadioGroup) layout.findViewById(R.id.alertsFilter);

        activeButton = (RadioButton) layout.findViewById(R.id.alertsActiveButton);
        inactiveButton = (RadioButton) layout.findViewById(R.id.alertsInactiveButton);

        //Set button backgrounds
        Typeface tf = TypefaceCache.getTypeface(this.getContext(), 4);
        activeButton.setTypeface(tf);
        inactiveButton.setTypeface(tf);

        // States are matched in the order added and the first match wins, so the empty state set,
        // which matches anything, must come last as the default. Each button gets its own
        // StateListDrawable because a drawable tracks the state of one view at a time.
        StateListDrawable sdLeft = new StateListDrawable();
        sdLeft.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.filterButtonChecked));
        sdLeft.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.filterButtonChecked));
        sdLeft.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.filterButtonChecked));
        sdLeft.addState(new int[] { }, getResources().getDrawable(R.drawable.filterButtonDefault));

        StateListDrawable sdRight = new StateListDrawable();
        sdRight.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.filterButtonChecked));
        sdRight.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.filterButtonChecked));
        sdRight.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.filterButtonChecked));
        sdRight.addState(new int[] { }, getResources().getDrawable(R.drawable.filterButtonDefault));

        applyBackgrounds(sdLeft, sdRight);


        // Filter label
        TextView filterLabel = (TextView) layout.findViewById(R.id.alertsFilterLabel);
        tf = TypefaceCache.getTypeface(this.getContext(), 3);
        filterLabel.setTypeface(tf);


        // The first list is drawn before the listener is attached, so the active view shows on
        // open without a change event.
        if(listContainer != null && severities != null && filterGroup != null){
            showActiveAlerts();
            setupFilter();

        }

        this.addView(layout);
    }


    /**
     * setBackground needs API level 16. The annotation silences the lint check for lower minimum
     * SDK levels, and keeping the call in its own method limits the suppression to these two
     * lines.
     */
    @SuppressLint("NewApi")
    private void applyBackgrounds(StateListDrawable sdLeft, StateListDrawable sdRight){
        activeButton.setBackground(sdLeft);
        inactiveButton.setBackground(sdRight);
    }


    private void setupFilter(){

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the active button's state rather than checkedId. Whichever button is
                // selected gets the checked text colour, and its list is drawn.
                if (activeButton.isChecked()){
                    activeButton.setTextColor(getResources().getColor(R.color.filterTextChecked));
                    inactiveButton.setTextColor(getResources().getColor(R.color.filterTextUnchecked));

                    showActiveAlerts();
                }else{
                    activeButton.setTextColor(getResources().getColor(R.color.filterTextUnchecked));
                    inactiveButton.setTextColor(getResources().getColor(R.color.filterTextChecked));

                    showInactiveAlerts();
                }
            }
        });
    }


    private void showBanner(){
        if (bannerContainer != null){
            // The context must be a CoreBaseActivity. The banner, bound to the current patient
            // from the service locator, is set up only outside debug builds.
            CoreBaseActivity activity = (CoreBaseActivity)this.getContext();

            if (activity != null && !activity.isDebugBuild()){
                AppBarActivityView banner = new PatientBanner();
                banner.bindPatientHeader(bannerContainer , ServiceLocator.getInstance().getCurrentPatient());
                banner.setupView((CoreBaseActivity) getContext(), false, 0);
            }

        }
    }


    private void showActiveAlerts(){
        // Clearing first means each filter switch replaces the previous cards instead of appending
        // to them.
        listContainer.removeAllViews();


        // Severe
        if (severeAlerts != null && severeAlerts.size() >= 0){

            int severeCount = countActive(severeAlerts);

            AlertHeader severeHeader = new AlertHeader(getContext(), 4, severeCount);
            listContainer.addView(severeHeader);

            for (ContextAlertDetail alert : severeAlerts){
                Boolean active = alert.getActive();
                // A null flag is listed here as active, matching the header count from
                // countActive.
                if (active == null || active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // Medium
        if (mediumAlerts != null && mediumAlerts.size() >= 0){

            int mediumCount = countActive(mediumAlerts);

            AlertHeader mediumHeader = new AlertHeader(getContext(), 3, mediumCount);
            listContainer.addView(mediumHeader);

            for (ContextAlertDetail alert : mediumAlerts){
                Boolean active = alert.getActive();
                if (active == null || active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // Mild
        if (mildAlerts != null && mildAlerts.size() >= 0){

            int mildCount = countActive(mildAlerts);

            AlertHeader mildHeader = new AlertHeader(getContext(), 2, mildCount);
            listContainer.addView(mildHeader);

            for (ContextAlertDetail alert : mildAlerts){
                Boolean active = alert.getActive();
                if (active == null || active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // Low
        if (lowAlerts != null && lowAlerts.size() >= 0){

            int lowCount = countActive(lowAlerts);

            AlertHeader lowHeader = new AlertHeader(getContext(), 1, lowCount);
            listContainer.addView(lowHeader);

            for (ContextAlertDetail alert : lowAlerts){
                Boolean active = alert.getActive();
                if (active == null || active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // No Risk
        if (noRiskAlerts != null && noRiskAlerts.size() >= 0){

            int noRiskCount = countActive(noRiskAlerts);

            // Severity 0 makes the header read "No risk/Unknown" with its matching colour, and it
            // is added last, at the bottom of the list.
            AlertHeader noRiskHeader = new AlertHeader(getContext(), 0, noRiskCount);
            listContainer.addView(noRiskHeader);

            for (ContextAlertDetail alert : noRiskAlerts){
                Boolean active = alert.getActive();
                if (active == null || active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

    }



    private void showInactiveAlerts(){
        // Mirrors showActiveAlerts level by level, but lists only alerts explicitly marked
        // inactive. Alerts with a null flag never appear here.
        listContainer.removeAllViews();

        // Severe
        if (severeAlerts != null && severeAlerts.size() >= 0){

            int severeCount = countInactive(severeAlerts);

            AlertHeader severeHeader = new AlertHeader(getContext(), 4, severeCount);
            listContainer.addView(severeHeader);

            for (ContextAlertDetail alert : severeAlerts){
                Boolean active = alert.getActive();
                // Uses the same test as countInactive, so each header's count equals the number of
                // cards placed under it.
                if (active != null && !active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // Medium
        if (mediumAlerts != null && mediumAlerts.size() >= 0){

            int mediumCount = countInactive(mediumAlerts);

            AlertHeader mediumHeader = new AlertHeader(getContext(), 3, mediumCount);
            listContainer.addView(mediumHeader);

            for (ContextAlertDetail alert : mediumAlerts){
                Boolean active = alert.getActive();
                if (active != null && !active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // Mild
        if (mildAlerts != null && mildAlerts.size() >= 0){

            int mildCount = countInactive(mildAlerts);

            AlertHeader mildHeader = new AlertHeader(getContext(), 2, mildCount);
            listContainer.addView(mildHeader);

            for (ContextAlertDetail alert : mildAlerts){
                Boolean active = alert.getActive();
                if (active != null && !active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // Low
        if (lowAlerts != null && lowAlerts.size() >= 0){

            int lowCount = countInactive(lowAlerts);

            AlertHeader lowHeader = new AlertHeader(getContext(), 1, lowCount);
            listContainer.addView(lowHeader);

            for (ContextAlertDetail alert : lowAlerts){
                Boolean active = alert.getActive();
                if (active != null && !active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }
        }

        // No Risk
        if (noRiskAlerts != null && noRiskAlerts.size() >= 0){

            // The no-risk group again comes last, keeping the same level order as the active view.
            int noRiskCount = countInactive(noRiskAlerts);

            AlertHeader noRiskHeader = new AlertHeader(getContext(), 0, noRiskCount);
            listContainer.addView(noRiskHeader);

            for (ContextAlertDetail alert : noRiskAlerts){
                Boolean active = alert.getActive();
                if (active != null && !active){
                    AlertView alertView = new AlertView(getContext(), alert);
                    listContainer.addView(alertView);
                }
            }

        }
    }

}
