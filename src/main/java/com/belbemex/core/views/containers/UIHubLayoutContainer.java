/*
 * Arranges a hub screen as a tile area plus a navigation view, which goes either into one of two
 * panes here or to the current portal activity. The container starts vertical from one layout;
 * onModeChanged(0) rebuilds it horizontally from the landscape layout. showNavigation and
 * setTileView keep their views in fields so the rebuild can put them back.
 */
package com.belbemex.core.views.containers;


import com.belbemex.core.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;

public class UIHubLayoutContainer extends LinearLayout
{
    /**
     * These fields hold the last arguments so that onModeChanged can repeat showNavigation and
     * setTileView after rebuilding.
     */
    private boolean useSinglePane;
    private NestedScrollView scrollView;
    private FrameLayout tileContainer;
    private FrameLayout primaryPane;
    private FrameLayout secondaryPane;

    private View tileView;
    private HubNavigationView navigationView;
    private int layoutMode;

    public UIHubLayoutContainer(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.hub_layout_container, this, true);
        bindViews();
    }

    private void bindViews()
    {
        scrollView = findViewById(R.id.hub_scroll_view);
        tileContainer = findViewById(R.id.hub_tile_container);
        primaryPane = findViewById(R.id.hub_primary_pane);
        secondaryPane = findViewById(R.id.hub_secondary_pane);
    }

    public void showNavigation(HubNavigationView navigationView, int layoutMode, boolean useSinglePane)
    {
        this.navigationView = navigationView;
        this.layoutMode = layoutMode;
        this.useSinglePane = useSinglePane;

        // Only the parameter is cleared here; the field keeps the caller's choice for later
        // rebuilds.
        if (getOrientation() == LinearLayout.HORIZONTAL)
        {
            useSinglePane = false;
        }

        secondaryPane.removeAllViews();
        primaryPane.removeAllViews();

        CoreBaseActivity app = CoreApplication.getCurrentActivity();
        boolean isPortal = (app instanceof CorePortalBaseActivity);
        // The portal's previous navigation is cleared on every call before the new placement.
        if (isPortal)
        {
            ((CorePortalBaseActivity) app).clearHubNavigation();
        }

        // In single-pane mode the navigation is shown only by a portal activity, with layoutMode 2
        // passed as a flag; with any other activity it is not attached anywhere.
        if (useSinglePane)
        {
            if (isPortal)
            {
                ((CorePortalBaseActivity) app).showHubNavigation(navigationView, layoutMode == 2);
            }
        } else
        {
            // layoutMode 2 selects the secondary pane and any other value selects the primary
            // pane; the portal's own navigation is then hidden.
            ViewGroup pane = (layoutMode == 2) ? secondaryPane : primaryPane;
            pane.addView(navigationView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            if (isPortal)
            {
                ((CorePortalBaseActivity) app).hideHubNavigation();
            }
        }
    }

    public void onModeChanged(int newMode)
    {
        // Modes other than 0 are ignored.
        if (newMode == 0)
        {
            // The navigation and tile views must be detached before they can join the new layout.
            // The navigation view is removed from its parent, if any; the tile view's parent is
            // cleared of every child and the tile view is assumed to be attached.
            if (navigationView != null && navigationView.getParent() != null)
            {
                ((ViewGroup) navigationView.getParent()).removeView(navigationView);
            }
            if (tileView != null)
            {
                ((ViewGroup) tileView.getParent()).removeAllViews();
            }
            removeAllViews();

            setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater.from(getContext()).inflate(R.layout.hub_layout_container_landscape, this, true);

            // The references are rebound to views in the landscape layout, whose pane ids differ
            // from those of the portrait layout.
            scrollView = findViewById(R.id.hub_scroll_view);
            tileContainer = findViewById(R.id.hub_tile_container);
            primaryPane = findViewById(R.id.hub_landscape_primary_pane);
            secondaryPane = findViewById(R.id.hub_landscape_secondary_pane);

            if (navigationView != null)
            {
                showNavigation(navigationView, layoutMode, useSinglePane);
            }

            if (tileView != null)
            {
                setTileView(tileView);
            }
        }
    }

    public NestedScrollView getScrollView()
    {
        return scrollView;
    }

    /**
     * Replaces whatever the tile container held, and remembers the view for rebuilds.
     */
    public void setTileView(View tileView)
    {
        this.tileView = tileView;
        tileContainer.removeAllViews();
        tileContainer.addView(tileView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
