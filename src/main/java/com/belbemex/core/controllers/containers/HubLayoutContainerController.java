/*
 * Builds the hub screen's content: on render it derives a tile-container model from the layout
 * model, has the activity's helper create the tile container controller, places that controller's
 * view into the layout view, and attaches navigation. Navigation comes from one of two sources.
 * One is a legacy navigation controller shown inside the layout view. The other is used when
 * legacy navigation is off and the activity is a portal activity: a navigation fragment whose
 * selection events open other hubs. setModel and setView must run before rendering, since
 * setUpContent and applyOrientation read the fields they store.
 */
package com.belbemex.core.controllers.containers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.hub.HubNavigationModel;
import com.belbemex.core.models.hub.HubTileContainerModel;
import com.belbemex.core.models.hub.NativeHubNavigationItem;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.ui.CoreTileActivity;
import com.belbemex.core.views.base.ZIndexComponentLayout;
import com.belbemex.core.views.containers.HubNavigationFragment;
import com.belbemex.core.views.containers.UIHubLayoutContainer;
import com.belbemex.core.views.containers.UIHubTileContainer;

import java.util.List;

import kotlin.Pair;

import unnamed.ComponentController;
import unnamed.CoreHelper;
import unnamed.DataComponentView;
import unnamed.HubNavigationViewModel;
import unnamed.HubViewOptions;

public class HubLayoutContainerController extends DataComponentView<HubLayoutContainerModel, UIHubLayoutContainer> {
    private UIHubLayoutContainer layoutView;
    private HubLayoutContainerModel layoutModel;
    /**
     * Assigned only on the legacy navigation path; while it is null the orientation, collapse and
     * expand methods do nothing.
     */
    private HubNavigationController navigationController;

    @Override
    public void setModel(HubLayoutContainerModel model) {
        super.setModel(model);
        this.layoutModel = model;
    }

    @Override
    public void setView(UIHubLayoutContainer view) {
        super.setView(view);
        layoutView = view;
    }

    /**
     * Maps the navigation model's orientation onto the layout view's mode: landscape gives mode 0
     * and any other value gives mode 1, so Configuration.ORIENTATION_PORTRAIT selects mode 1. The
     * cast assumes the navigation controller holds a HubNavigationModel.
     */
    private void applyOrientation() {
        if (navigationController != null) {
            HubNavigationModel model = (HubNavigationModel) navigationController.getModel();
            if (model.getOrientationType() == Configuration.ORIENTATION_LANDSCAPE) {
                layoutView.onModeChanged(0);
            } else {
                layoutView.onModeChanged(1);
            }
        }
    }

    public NestedScrollView getScrollView() {
        return layoutView.getScrollView();
    }

    /**
     * Only public route to applyOrientation; nothing else in this class calls it.
     */
    public void refreshOrientation() {
        applyOrientation();
    }

    /**
     * Returns false without doing anything when no model has been set, otherwise true, whichever
     * navigation path ran and whether or not a tile controller was created.
     */
    private boolean setUpContent() {
        if (layoutModel != null) {
            CoreHelper helper = getActivity().createCoreHelper();
            // The derived model is forced centred and visible, overriding whatever flags it took
            // from the layout model.
            HubTileContainerModel containerModel = ComponentData.create(layoutModel, HubTileContainerModel.class);
            containerModel.setCentralise(true);
            containerModel.setIsVisible(true);
            ComponentController controller = helper.createHubTileContainer(containerModel, null, true);
            HubNavigationModel hubNavigationModel = layoutModel.getHubNavigationModel();
            List<NativeHubNavigationItem> nativeNavigationItems = layoutModel.getNativeHubNavigationItems();

            // The layout model's flag picks exactly one navigation source; the other input is
            // ignored even when present.
            if (layoutModel.isUseLegacyNavigation()) {
                if (hubNavigationModel != null) {
                    navigationController = helper.createHubNavigation(hubNavigationModel, null, true);
                    // The navigation view is placed using the position and lock-to-screen flag
                    // taken from the navigation model.
                    layoutView.showNavigation(navigationController.getView(), hubNavigationModel.getNavigationPosition(), hubNavigationModel.isLockNavigationToScreen());
                } else {
                    navigationController = null;
                }
            } else {
                // Native navigation needs a portal activity to host the fragment; with another
                // activity type or no items, no navigation is attached and navigationController
                // keeps its previous value.
                if (nativeNavigationItems != null) {
                    CoreBaseActivity activity = getActivity();
                    if (activity instanceof CorePortalBaseActivity) {
                        Pair<HubNavigationFragment, HubNavigationViewModel> pair = HubNavigationFragment.create(activity, nativeNavigationItems, null, true, false);
                        HubNavigationFragment fragment = pair.getFirst();
                        HubNavigationViewModel viewModel = pair.getSecond();
                        CorePortalBaseActivity fragmentActivity = (CorePortalBaseActivity) activity;
                        fragmentActivity.setHubNavigation(fragment);
                        viewModel.getSelectedHubEvents().observe(fragmentActivity, event -> {
                            // The event is delivered once; selecting Home on the home screen opens
                            // nothing.
                            if (!event.isHome()) {
                                fragmentActivity.getAppSettings().openHubView(fragmentActivity, event.getHubID(), true, new HubViewOptions("", false, true));
                            }
                        });
                    }
                }
            }
            // The tile view is set only when the helper returned a controller.
            if (controller != null) {
                UIHubTileContainer tileContainer = (UIHubTileContainer) controller.getView();
                layoutView.setTileView(tileContainer);
            }

            return true;
        }
        return false;
    }

    public void collapseNavigation() {
        if (navigationController != null) {
            navigationController.pauseView();
        }
    }

    public void expandNavigation() {
        if (navigationController != null) {
            navigationController.resumeView();
        }
    }

    /**
     * In a tile activity the base render is skipped and only the content set-up runs; elsewhere
     * the base render runs first.
     */
    @Override
    protected void onRender(Bundle savedInstanceState, boolean force) {
        if (!(getActivity() instanceof CoreTileActivity)) {
            super.onRender(savedInstanceState, force);
        }
        setUpContent();
    }

    /**
     * Fills the parent in both directions inside a tile activity; elsewhere it spans the width but
     * wraps its height.
     */
    @Override
    public ZIndexComponentLayout.LayoutParams createLayoutParams() {
        ZIndexComponentLayout.LayoutParams params = super.createLayoutParams();
        if (getActivity() instanceof CoreTileActivity) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return params;
    }
}
