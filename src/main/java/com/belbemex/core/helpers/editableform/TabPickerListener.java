/*
 * Fills the tabbed picker dialog from showTabbedPicker with two pages, one browser for the hub
 * values and one for the reference values. The constructor converts each list with
 * DataValueConverter and builds a browser through DocumentDialogs.createBrowser, keeping only its
 * view. onShow runs once the dialog is shown and its layout exists; it links the tab strip to the
 * pager and sets an adapter that returns those two views.
 */
package com.belbemex.core.helpers.editableform;


import com.belbemex.core.R;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belbemex.core.views.containers.detailview.DataValueBrowser;

import java.util.List;

import unnamed.DataValueConverter;

class TabPickerListener implements DialogInterface.OnShowListener {
    final DocumentDialogs owner;
    final List hubValues;
    final List referenceValues;
    final AlertDialog dialog;
    DataValueBrowser hubBrowser;
    DataValueBrowser referenceBrowser;

    TabPickerListener(DocumentDialogs owner, List hubValues, List referenceValues, AlertDialog dialog) {
        this.owner = owner;
        this.hubValues = hubValues;
        this.referenceValues = referenceValues;
        this.dialog = dialog;

        // Both browsers are built at construction, before the dialog shows, so onShow only has to
        // place them.
        hubBrowser = (DataValueBrowser) owner.createBrowser(DataValueConverter.fromValues(hubValues)).getView();
        referenceBrowser = (DataValueBrowser) owner.createBrowser(DataValueConverter.fromValues(referenceValues)).getView();
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        TabLayout layout = dialog.findViewById(R.id.tabLayout);
        ViewPager viewPager = dialog.findViewById(R.id.viewPager);

        layout.setupWithViewPager(viewPager);
        final TabPagerAdapter adapter = new TabPagerAdapter(this);
        viewPager.setAdapter(adapter);
    }

    class TabPagerAdapter extends PagerAdapter
    {
        final TabPickerListener picker;
        TabPagerAdapter(TabPickerListener picker){
            this.picker = picker;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 is the hub page; any other position, which can only be 1 given getCount,
            // is the reference page.
            if(position == 0){
                container.addView(picker.hubBrowser);
                return picker.hubBrowser;
            }

            container.addView(picker.referenceBrowser);
            return picker.referenceBrowser;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return "HUB DATA VALUE";
            }

            return "REFERENCE DATA";
        }

        /**
         * instantiateItem returns the view itself as the page key, so an identity comparison is
         * enough.
         */
        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
