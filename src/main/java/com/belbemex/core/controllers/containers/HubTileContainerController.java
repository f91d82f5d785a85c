/*
 * Loads and shows a set of hubs as tiles. On render it creates one placeholder layout view per
 * hub, keyed by a layout key, and then starts a background UpdateHub task for each hub. Each task
 * clears the hub's overlay text and fetches the hub collection off the main thread. Back on the
 * main thread it either binds a layout controller to the placeholder and reports feed errors to
 * the activity's error dialog manager, or shows a retry action when loading failed. A
 * pending-update counter is raised before each task and lowered when it finishes, and finishLoad
 * runs once it reaches zero or below; all tasks share one static cached thread pool.
 */
package com.belbemex.core.controllers.containers;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.HubLayoutHelper;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubCollection;
import com.belbemex.core.models.hub.HubTileContainerModel;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.base.ZIndexComponentLayout;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.core.views.containers.UIHubTileContainer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DataComponentView;
import unnamed.ErrorDialogManager;
import unnamed.ResultCallback;

public class HubTileContainerController extends DataComponentView<HubTileContainerModel, UIHubTileContainer> implements ResultCallback {
    private HubTileContainerModel tileModel;
    private UIHubTileContainer containerView;
    private List<Hub> hubs;
    /**
     * Synchronized wrapper over an insertion-ordered map, so values() yields the placeholders in
     * the order the helper added them, which is the order handed to the container view.
     */
    private final Map<String, HubLayoutView> layoutViews = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Millisecond timestamp returned when placeholders are created; only used to log how long each
     * assembly took to produce.
     */
    private long assemblyStartTime;
    /**
     * Count of UpdateHub tasks started but not yet finished.
     */
    private final AtomicInteger pendingUpdates = new AtomicInteger();
    /**
     * Static, so every controller instance shares this pool; a cached pool creates threads as
     * needed, so all hub loads can run at once.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private void clearHubView(Hub hub) {
        String key = HubLayoutHelper.INSTANCE.buildLayoutKey(hub);
        HubLayoutView layoutView = layoutViews.get(key);
        if (layoutView != null) {
            layoutView.setOverlayText(null);
        }
    }

    /**
     * Raising the counter before the task is queued ensures its matching decrement in
     * onPostExecute can never come first.
     */
    private void updateHub(Hub hub) {
        pendingUpdates.incrementAndGet();
        new UpdateHub(hub).executeOnExecutor(executor);
    }

    private void showHubRetry(Hub hub) {
        String key = HubLayoutHelper.INSTANCE.buildLayoutKey(hub);
        HubLayoutView layoutView = layoutViews.get(key);
        if (layoutView != null) {
            // The retry action re-runs the full update for the same hub, counting as a new pending
            // update.
            layoutView.showRetry(() -> refreshHub(hub));
        }
    }

    private HubAssembly createHubAssembly(Hub hub, HubCollection collection) {
        return HubLayoutHelper.INSTANCE.createAssembly(hub, collection);
    }

    private void refreshHub(Hub hub) {
        updateHub(hub);
    }

    /**
     * The helper binds the assembly to its placeholder found in layoutViews; the resulting
     * controller is then registered as a child of this controller.
     */
    private HubLayoutController createLayoutController(HubAssembly assembly) {
        HubLayoutController controller = HubLayoutHelper.INSTANCE.bindAddedLayout(assembly, layoutViews, false);
        addChild(controller);
        return controller;
    }

    /**
     * Loads one hub; assembly and summaryUnavailable are written in doInBackgroundImpl and read in
     * onPostExecute, and stay unset when the fetch returns null.
     */
    private class UpdateHub extends BaseAsyncTask<Void, Void, HubCollection> {
        private final Hub hub;
        private HubAssembly assembly;
        private boolean summaryUnavailable;

        private UpdateHub(Hub hub) {
            super(getActivity());
            this.hub = hub;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, so overlay text from a previous attempt is
            // cleared while the hub reloads.
            clearHubView(hub);
        }

        @Override
        protected HubCollection doInBackgroundImpl(Void... params) {
            // A null collection is treated as a failed load; onPostExecute then shows a retry
            // action instead of a layout.
            HubCollection collection = loadHubCollection(hub);
            if (collection != null) {
                assembly = createHubAssembly(hub, collection);
                summaryUnavailable = assembly.isSummaryViewUnavailable();
                LogUtil.debug(this, "TIME SINCE HUB PLACEHOLDERS ARE CREATED TILL ASSEMBLY IS GENERATED IS " + (System.currentTimeMillis() - assemblyStartTime));
            }
            return collection;
        }

        @Override
        protected void onPostExecute(HubCollection collection) {
            super.onPostExecute(collection);
            CoreBaseActivity activity = getActivity();
            // Without a portal activity nothing is shown, but the counter is still lowered so
            // later tasks count correctly; finishLoad is not called on this path.
            if (!(activity instanceof CorePortalBaseActivity)) {
                LogUtil.error(UpdateHub.class, "activity is null or not portal!");
                pendingUpdates.decrementAndGet();
                return;
            }

            CorePortalBaseActivity portalActivity = (CorePortalBaseActivity) activity;
            if (collection != null) {
                createLayoutController(assembly).refresh();
                List<String> apiFeedErrors = collection.getApiFeedErrors();
                if (apiFeedErrors != null && !apiFeedErrors.isEmpty()) {
                    ErrorDialogManager manager = portalActivity.getErrorDialogManager();
                    // Errors are fetched again with the true argument and added with the hub name
                    // as prefix. This controller is bound as source together with the hub; it
                    // implements ResultCallback, and onResult with a Hub reloads that hub.
                    manager.addPrefixedErrors(collection.getApiFeedErrors(true), hub.getHubName());
                    manager.bindSource(HubTileContainerController.this, hub);
                }

                if (summaryUnavailable) {
                    portalActivity.onSummaryViewUnavailable(hub.getHubName());
                }
            } else {
                showHubRetry(hub);
            }
            // For example, three hubs raise the counter to 3, and the third completion brings it
            // to 0 and calls finishLoad.
            if (pendingUpdates.decrementAndGet() <= 0) {
                finishLoad();
            }
        }
    }

    @Override
    public void reload(boolean refreshFromParent) {
        // Reloading this container in place is not done; the call only logs an error.
        LogUtil.error(this, "invalidate is not supported");
    }

    private HubCollection loadHubCollection(Hub hub) {
        return HubLayoutHelper.INSTANCE.fetchHubCollection(hub, false);
    }

    @Override
    protected void applyLayout() {
        super.applyLayout();
        // Minimum height is reset to 0 after the base layout, so the wrap-content height can
        // shrink to the tiles.
        getView().setMinimumHeight(0);
    }

    @Override
    protected void onRestore(Bundle savedInstanceState, boolean force) {
        super.onRestore(savedInstanceState, force);
        // After a restore, errors already collected by the manager are shown again, passing
        // whether any of them are new.
        CorePortalBaseActivity activity = (CorePortalBaseActivity) getActivity();
        if (activity != null) {
            ErrorDialogManager manager = activity.getErrorDialogManager();
            if (manager.hasErrors()) {
                manager.updateErrors(manager.hasNewErrors(), true);
            }
        }
        containerView.requestLayout();
        containerView.invalidate();
    }

    @Override
    protected boolean shouldSkipRender() {
        return true;
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean force) {
        super.onRender(savedInstanceState, force);
        /*Pre-generate the views and layouts for the hubs so they can be updated asynchronously.*/
        assemblyStartTime = HubLayoutHelper.INSTANCE.addHubLayouts(hubs, layoutViews, containerView.getContext(), false);
        // Placeholders are handed over and laid out before updateAllHubs starts loading, because
        // each UpdateHub looks up its view by key in layoutViews.
        containerView.setLayoutViews(layoutViews.values());
        if (tileModel.getCentralise()) {
            containerView.setCentraliseHorizontal(true);
        }
        containerView.addLayouts();
        updateAllHubs();
    }

    @Override
    public boolean isFlagSet() {
        return false;
    }

    @Override
    public void onResult(Object result) {
        // Only Hub results trigger a reload; anything else is ignored.
        if (result instanceof Hub) {
            updateHub((Hub) result);
        }
    }

    /**
     * With no hub list from the model, a retry dialog is shown instead and no task starts, so the
     * pending counter is not raised.
     */
    public void updateAllHubs() {
        if (hubs != null) {
            for (Hub hub : hubs) {
                updateHub(hub);
            }
        } else {
            containerView.showRetryDialog();
        }
    }

    @Override
    public void setModel(HubTileContainerModel model) {
        super.setModel(model);
        this.tileModel = model;
        // The hub list read here is what render and updateAllHubs iterate over.
        hubs = model.getHubDetails();
    }

    @Override
    public void setView(UIHubTileContainer view) {
        super.setView(view);
        this.containerView = view;
        view.setController(this);
    }

    /**
     * Full width, wrap-content height and no left margin, whatever the base params held.
     */
    @Override
    public ZIndexComponentLayout.LayoutParams createLayoutParams() {
        ZIndexComponentLayout.LayoutParams params = super.createLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.leftMargin = 0;
        return params;
    }
}
