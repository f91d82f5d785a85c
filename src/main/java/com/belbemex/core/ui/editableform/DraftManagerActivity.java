/*
 * Hosts two side-by-side panels: a DraftSelectionListFragment on the left and, when opened from
 * the Filter menu item, a FormFilterFragment on the right. The mode extra picks drafts or redacted
 * forms and is exposed through getMode. Options chosen in the filter panel reach the list only
 * through forwardToSelectionList, and hideDetailPanel hides the panel again. The panels' view ids
 * are saved with the instance state so both containers keep the same ids across recreation.
 */
package com.belbemex.core.ui.editableform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belbemex.core.ui.CoreBaseActivity;

/**
 * Lists the patient's saved forms: drafts in mode 0, redacted forms in mode 1. The list fills the
 * screen; the filter panel opens beside it from the menu and closes when applied.
 */
public class DraftManagerActivity extends CoreBaseActivity {

    private static final String EXTRA_MODE = "draft_manager_mode";
    private static final int MENU_FILTER = 1;
    private static final String STATE_LIST_PANEL_ID = "draft_manager_list_panel_id";
    private static final String STATE_DETAIL_PANEL_ID = "draft_manager_detail_panel_id";

    /**
     * 1 shows redacted forms; any other value, including the default 0 when the extra is missing,
     * shows drafts.
     */
    private int mode;
    private DraftSelectionListFragment listFragment;
    private FrameLayout detailPanel;
    private int listPanelId;

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, DraftManagerActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so getMode already holds the intent's value while the base
        // class sets up.
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        super.onCreate(savedInstanceState);
        setTitle(mode == 1 ? "Redacted Forms" : "Drafts");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout listPanel = new FrameLayout(this);
        // Generated ids are stored in onSaveInstanceState and read back here, so a recreated
        // screen gives its panels the same ids the fragment manager saw before; a missing key
        // falls back to a fresh id.
        listPanelId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_LIST_PANEL_ID, View.generateViewId())
                : View.generateViewId();
        listPanel.setId(listPanelId);
        detailPanel = new FrameLayout(this);
        detailPanel.setId(savedInstanceState != null
                ? savedInstanceState.getInt(STATE_DETAIL_PANEL_ID, View.generateViewId())
                : View.generateViewId());
        detailPanel.setVisibility(View.GONE);
        // Both panels take equal halves by weight; while the detail panel is GONE the list gets
        // the full width.
        root.addView(listPanel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(detailPanel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setContentView(root);

        listFragment = new DraftSelectionListFragment();
        // A new list fragment replaces whatever sits in the list panel on every create, including
        // after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(listPanel.getId(), listFragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_LIST_PANEL_ID, listPanelId);
        outState.putInt(STATE_DETAIL_PANEL_ID, detailPanel.getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_FILTER, Menu.NONE, "Filter").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_FILTER) {
            showDetailPanel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the filter panel beside the list. */
    public void showDetailPanel() {
        // Each opening puts a fresh FormFilterFragment into the panel, replacing the one shown
        // before.
        getSupportFragmentManager().beginTransaction()
                .replace(detailPanel.getId(), new FormFilterFragment())
                .commit();
        detailPanel.setVisibility(View.VISIBLE);
    }

    public void hideDetailPanel() {
        // Only hides the panel; its fragment stays in place until the next showDetailPanel
        // replaces it.
        detailPanel.setVisibility(View.GONE);
    }

    /** Sorts and filters the list by the options chosen in the filter panel. */
    public void forwardToSelectionList(FilterOptions options) {
        listFragment.setSortOptions(options);
    }
}
