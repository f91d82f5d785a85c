/*
 * Shows a list of hub tiles and loads each hub's assembly, using a cache keyed by Hub that all
 * instances share. onRender creates placeholder views through HubLayoutHelper, passes them to the
 * view, and then calls loadAllHubs. Hubs with a cached assembly are bound at once; the rest are
 * fetched together in one UpdateAllHubs task on a shared thread pool. Each loaded assembly gets a
 * HubLayoutController child that uses this controller as its click interceptor. pendingCount
 * tracks outstanding hubs and triggers finishLoad at zero. onResult with a Hub evicts that hub's
 * cache entry and reloads only that hub through UpdateHub.
 */
package com.belbemex.core.controllers.containers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.HubLayoutHelper;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubCollection;
import com.belbemex.core.models.hub.HubNavigationModel;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.containers.HubLayoutView;
import com.belbemex.core.views.containers.HubNavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ComponentController;
import unnamed.ErrorDialogManager;
import unnamed.ResultCallback;

public class HubNavigationController extends ComponentController<HubNavigationModel, HubNavigationView> implements ResultCallback, HubLayoutController.ClickInterceptor {
    /**
     * Static and synchronized, so assemblies survive across controller instances until clearCache
     * or an onResult eviction. Lookups depend on Hub's equals and hashCode.
     */
    private static Map<Hub, HubAssembly> assemblyCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Hub tasks are run on this cached pool with executeOnExecutor rather than AsyncTask's default
     * serial executor, so several fetches can run at once.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Hubs still waiting for onAssemblyLoaded. For example, with 3 hubs of which 1 is cached, it
     * goes to 3, then 2 after the cached one, then 0 after the batch, and finishLoad runs.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    private HubNavigationView navigationView;
    private long startTime;
    private List<Hub> hubs;
    private HubLayoutController.ClickInterceptor clickInterceptor;
    private String hubFilter;
    /**
     * Placeholder tile views keyed by string, in insertion order. addHubLayouts fills the map and
     * bindAddedLayout uses it.
     */
    private final Map<String, HubLayoutView> layouts = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Each constructor overwrites this with a weak reference, which does not keep the controller
     * alive.
     */
    private static WeakReference<HubNavigationController> instance;

    public HubNavigationController() {
        instance = new WeakReference(this);
    }

    private void onAssemblyLoaded(HubAssembly assembly, Hub hub) {
        // A null assembly, from a failed fetch, creates no tile but still counts as done below.
        if (assembly != null) {
            HubLayoutController controller = this.createLayoutController(assembly);
            LogUtil.debug(this, "TIME SINCE HUB PLACEHOLDERS ARE CREATED TILL ASSEMBLY IS GENERATED IS " + (System.currentTimeMillis() - this.startTime));
            controller.refresh();
            // When a filter is set, every hub whose id differs is greyed out at 0.8 alpha. A null
            // filter leaves all tiles normal.
            if (this.hubFilter != null && !hub.getHubId().equals(this.hubFilter)) {
                FrameLayout view = controller.getView();
                ViewUtils.setGrayscaleLayer(view, true);
                view.setAlpha(0.8F);
            }

            List<String> errors = assembly.getApiFeedErrors();
            // Feed errors are queued on the activity's error manager, prefixed with the hub name,
            // when the activity is a portal activity still available.
            if (errors != null && !errors.isEmpty()) {
                CorePortalBaseActivity activity = (CorePortalBaseActivity) this.getActivity();
                if (activity != null) {
                    ErrorDialogManager errorDlgMgr = activity.getErrorDialogManager();
                    errorDlgMgr.addPrefixedErrors(errors, hub.getHubName());
                    errorDlgMgr.bindSource(this, hub);
                }
            }
        }

        // Uses <= rather than == so extra decrements cannot skip finishLoad.
        if (this.pendingCount.decrementAndGet() <= 0) {
            this.finishLoad();
        }

    }

    public static void clearCache() {
        assemblyCache.clear();
    }

    private void clearViews() {
        this.navigationView.clearLayouts();
    }

    private void loadAllHubs() {
        if (this.hubs != null) {
            // The full count is added before the loop because cached hubs call onAssemblyLoaded,
            // and so decrement, immediately.
            this.pendingCount.addAndGet(this.hubs.size());
            List<Hub> updatedHubs = new ArrayList<>();

            for (Hub hub : this.hubs) {
                HubAssembly assembly = assemblyCache.get(hub);
                if (assembly != null) {
                    this.onAssemblyLoaded(assembly, hub);
                } else {
                    updatedHubs.add(hub);
                }
            }

            if (!updatedHubs.isEmpty()) {
                (new UpdateAllHubs(updatedHubs)).executeOnExecutor(executor);
            }
        }

    }

    private void refreshHub(Hub hub) {
        // Counted before the task starts so finishLoad waits for this reload.
        this.pendingCount.incrementAndGet();
        (new UpdateHub(hub)).executeOnExecutor(executor);
    }

    private HubAssembly buildAssembly(Hub hub, HubCollection collection) {
        return HubLayoutHelper.INSTANCE.createAssembly(hub, collection);
    }

    private void resetLayouts() {
        this.clearViews();
        this.navigationView.addLayouts();
    }

    private HubLayoutController createLayoutController(HubAssembly assembly) {
        HubLayoutController controller = HubLayoutHelper.INSTANCE.bindAddedLayout(assembly, this.layouts, true);
        controller.setClickInterceptor(this);
        this.addChild(controller);
        return controller;
    }

    public void pauseView() {
        this.navigationView.saveScroll();
    }

    public void resumeView() {
        this.navigationView.restoreScroll();
    }

    public void reload(boolean recursive) {
        LogUtil.error(this, "invalidate is not supported");
    }

    protected void onRestore(Bundle savedInstanceState, boolean fresh) {
        super.onRestore(savedInstanceState, fresh);
        CorePortalBaseActivity activity = (CorePortalBaseActivity) this.getActivity();
        if (activity != null) {
            ErrorDialogManager errorDlgMgr = activity.getErrorDialogManager();
            if (errorDlgMgr.hasErrors()) {
                errorDlgMgr.showErrors();
            }
        }

        this.resetLayouts();
    }

    protected void onRender(Bundle savedInstanceState, boolean fresh) {
        this.clearViews();
        // addHubLayouts returns the start time that onAssemblyLoaded uses to log elapsed time.
        this.startTime = HubLayoutHelper.INSTANCE.addHubLayouts(this.hubs, this.layouts, this.navigationView.getContext(), true);
        this.navigationView.setLayouts(this.layouts.values());
        this.resetLayouts();
        this.loadAllHubs();
    }

    public void onResult(Object value) {
        if (value instanceof Hub) {
            // The entry is removed first; otherwise UpdateHub would find the cached assembly and
            // skip the fetch.
            assemblyCache.remove(value);
            this.refreshHub((Hub) value);
        }

    }

    protected boolean shouldSkipRender() {
        return true;
    }

    public boolean canNavigate(HubLayoutController controller) {
        // With no outer interceptor every tile may navigate. Otherwise the outer interceptor
        // decides.
        return this.clickInterceptor == null || this.clickInterceptor.canNavigate(controller);
    }

    public void setHubFilter(String filter) {
        this.hubFilter = filter;
    }

    public void setModel(HubNavigationModel model) {
        super.setModel(model);
        this.hubs = model.getNavigationItems();
    }

    public void setClickInterceptor(HubLayoutController.ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public void attachView(HubNavigationView instance) {
        this.setView(instance);
        this.navigationView = instance;
    }

    public String computeKey() {
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateHub extends BaseAsyncTask<Void, Void, HubAssembly> {
        private Hub hub;

        protected HubAssembly doInBackgroundImpl(Void... voids) {
            // The cache is checked first in case another task has filled it. A null collection
            // leaves the result null and nothing is cached.
            HubAssembly assembly = assemblyCache.get(this.hub);
            if (assembly == null) {
                HubCollection collection = HubLayoutHelper.INSTANCE.fetchHubCollection(this.hub, HubNavigationController.this.getActivity().isOfflineMode());
                if (collection != null) {
                    assembly = HubNavigationController.this.buildAssembly(this.hub, collection);
                    assemblyCache.put(this.hub, assembly);
                }
            }

            return assembly;
        }

        protected void onPostExecute(HubAssembly result) {
            super.onPostExecute(result);
            HubNavigationController.this.onAssemblyLoaded(result, this.hub);
        }

        private UpdateHub(Hub hub) {
            super(HubNavigationController.this.getActivity());
            this.hub = hub;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateAllHubs extends BaseAsyncTask<Void, Void, Void> {
        private List<Hub> hubs;

        protected Void doInBackgroundImpl(Void... voids) {
            // One request covers all listed hubs, and each uncached hub's assembly is built from
            // that shared collection.
            HubCollection collection = HubLayoutHelper.INSTANCE.fetchHubCollections(this.hubs, HubNavigationController.this.getActivity().isOfflineMode());

            for (Hub hub : this.hubs) {
                HubAssembly assembly = assemblyCache.get(hub);
                if (assembly == null) {
                    assembly = HubNavigationController.this.buildAssembly(hub, collection);
                    assemblyCache.put(hub, assembly);
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            for (Hub hub : this.hubs) {
                // Results are read back from the cache. A hub with no entry passes null, which
                // still decrements pendingCount.
                HubAssembly assembly = assemblyCache.get(hub);
                HubNavigationController.this.onAssemblyLoaded(assembly, hub);
            }

        }

        private UpdateAllHubs(List<Hub> hubs) {
            super(HubNavigationController.this.getActivity());
            this.hubs = hubs;
        }
    }
}
