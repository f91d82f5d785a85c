/*
 * Hub activity for a single assembly's detail view, with navigation, the drawer and swipe refresh
 * turned off and only the click-through menu item visible.
 */
package com.belbemex.core.ui;


import com.belbemex.core.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belbemex.core.helpers.HubAssemblyRegistry;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.hub.HubAssembly;

/**
 * Shows the detail view of a hub assembly.
 */
public class CoreClickThroughActivity extends BelbemexHubActivity {
    /**
     * Registers the assembly under its schema id so the started activity can find it through the
     * extra. A null assembly is logged and ignored. When there is no detail view nothing starts,
     * but the assembly stays registered.
     */
    public static void launch(Context context, HubAssembly hubAssembly) {
        if (hubAssembly == null) {
            LogUtil.error(CoreClickThroughActivity.class, "hubAssembly is null");
            return;
        }

        HubAssemblyRegistry.getInstance().putAssembly(hubAssembly.getHubSchemaId(), hubAssembly);

        Intent intent = new Intent(context, CoreClickThroughActivity.class);
        if (hubAssembly.getHubDetailView() != null) {
            Bundle extras = new Bundle();
            extras.putString("assembly_schema_id", hubAssembly.getHubSchemaId());
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hub controller may not exist yet, so swipe refresh is only disabled when it does.
        if (getHubController() != null)
            getHubController().getView().setSwipeRefreshEnable(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // hide every menu item except the click-through one
        int count = menu.size();
        // Runs after the base class has prepared the menu, so any items it adds are hidden as
        // well.
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != R.id.clickThroughMenuItem)
                item.setVisible(false);
        }

        return true;
    }

    @Override
    protected boolean allowNavigation() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setDrawerEnabled(false);

        refreshToolbar();
    }
}
