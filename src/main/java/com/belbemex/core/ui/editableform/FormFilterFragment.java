/*
 * Shows a sort-and-filter panel over the host activity's form list and turns the user's choices
 * into a FilterOptions. onAttach takes the host and its mode before onCreateView runs, so the
 * layout can be trimmed in mode 1. This fragment is the click listener for both the apply button
 * and the toolbar navigation icon. Apply builds the options, forwards them to the host's selection
 * list and closes the panel. The navigation icon only closes it.
 */
package com.belbemex.core.ui.editableform;


import com.belbemex.core.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

public class FormFilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, cast in onAttach; onClick calls back into it to forward the options and to
     * close the panel.
     */
    private DraftManagerActivity host;
    /**
     * Display mode read from the host at attach time; only the value 1 changes the layout, in
     * onCreateView.
     */
    private int mode;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private LinearLayout filterContainer;
    private RadioButton formRadio;
    private RadioButton statusRadio;
    private RadioButton creationDateRadio;
    private RadioGroup sortGroup;
    private RadioButton updateDateRadio;
    private RadioButton secondaryCreationDateRadio;
    private Switch toggleSwitch;
    private ToggleButton dateToggle;
    private ToggleButton signedToggle;
    private ToggleButton reviewToggle;
    private ToggleButton completeToggle;
    private Button applyButton;
    private CardView optionsCard;

    /**
     * Looks up every widget in the inflated layout and registers this fragment as the apply
     * button's listener; all widget fields stay null until this has run.
     */
    private void bindViews(View view) {
        appBar = view.findViewById(R.id.app_bar);
        toolbar = view.findViewById(R.id.toolbar);
        filterContainer = view.findViewById(R.id.filter_container);
        formRadio = view.findViewById(R.id.form_radio);
        statusRadio = view.findViewById(R.id.status_radio);
        creationDateRadio = view.findViewById(R.id.creation_date_radio);
        sortGroup = view.findViewById(R.id.sort_group);
        updateDateRadio = view.findViewById(R.id.update_date_radio);
        secondaryCreationDateRadio = view.findViewById(R.id.secondary_creation_date_radio);
        toggleSwitch = view.findViewById(R.id.toggle_switch);
        dateToggle = view.findViewById(R.id.date_toggle);
        signedToggle = view.findViewById(R.id.signed_toggle);
        reviewToggle = view.findViewById(R.id.review_toggle);
        completeToggle = view.findViewById(R.id.complete_toggle);
        applyButton = view.findViewById(R.id.apply_button);
        optionsCard = view.findViewById(R.id.options_card);

        applyButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to a DraftManagerActivity; any other host
        // throws ClassCastException here.
        host = (DraftManagerActivity)getActivity();
        // Read here because onAttach runs before onCreateView, which needs the mode to decide what
        // to hide.
        mode = host.getMode();
    }

    @Override
    public void onClick(View v) {
        // Any other view reaching this listener is the toolbar navigation icon, which only closes
        // the panel.
        if (v == applyButton) {
            // Starts from the defaults, so if no primary radio is checked sortKey stays FORM, and
            // if no secondary radio is checked secondarySortKey stays UPDATE_DATE.
            FilterOptions options = new FilterOptions();
            if (formRadio.isChecked())
                options.sortKey = FilterOptions.SortKey.FORM;
            else if (statusRadio.isChecked())
                options.sortKey = FilterOptions.SortKey.STATUS;
            else if (creationDateRadio.isChecked())
                options.sortKey = FilterOptions.SortKey.CREATION_DATE;
            if (updateDateRadio.isChecked())
                options.secondarySortKey = FilterOptions.SortKey.UPDATE_DATE;
            else if (secondaryCreationDateRadio.isChecked())
                options.secondarySortKey = FilterOptions.SortKey.CREATION_DATE;
            // Each visibility flag copies one widget's checked state, and the pairing is fixed
            // here: for example, dateToggle feeds showSigned and completeToggle feeds
            // showRedacted.
            options.showClosed = toggleSwitch.isChecked();
            options.showSigned = dateToggle.isChecked();
            options.showPending = signedToggle.isChecked();
            options.showDrafts = reviewToggle.isChecked();
            options.showRedacted = completeToggle.isChecked();
            // Forwards the options to the host first, then closes the panel the same way the
            // navigation icon does.
            host.forwardToSelectionList(options);
            host.hideDetailPanel();
        }
        else {
            host.hideDetailPanel();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_filter, null);
        bindViews(view);
        // The navigation icon shares this listener, and onClick treats it as a plain close.
        toolbar.setNavigationOnClickListener(this);
        // Mode 1 hides the status sort, the closed switch and the options card, and relabels the
        // update-date radio. Hidden widgets are still read in onClick, so their layout default
        // states still feed the options.
        if (mode == 1) {
            statusRadio.setVisibility(View.GONE);
            toggleSwitch.setVisibility(View.GONE);
            optionsCard.setVisibility(View.GONE);
            updateDateRadio.setText("REDACTION DATE");
        }

        return view;
    }
}
