/*
 * Renders one hub tile as a root controller and opens the hub's detail view when the tile is
 * tapped. On render it binds the assembly's data store as root container and config source, then
 * attaches behaviours and linked calculations. It then shows an unavailable message, or applies
 * background styling and builds the child components in a background task that adds each view as
 * soon as it is created. onClicked checks the click-through rules and an optional interceptor,
 * then dispatches a navigation event. The event's continuation, fetchDetailView, either opens the
 * existing detail view or loads a hub collection and opens a new assembly built from it.
 * attachView must run before rendering, because it creates the component factory the background
 * task uses.
 */
package com.belbemex.core.controllers.containers;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.hubdata.GetHubCollection;
import com.belbemex.core.communication.api.hubdata.GetHubCollectionByDataId;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.HubLayoutHelper;
import com.belbemex.core.models.base.BaseEntity;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.behaviour.Behaviour;
import com.belbemex.core.models.behaviour.TriggerHandler;
import com.belbemex.core.models.calculation.HubCalculationSource;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubCollection;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.models.hub.HubCollectionSearchItem;
import com.belbemex.core.models.hub.HubLayout;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.containers.HubLayoutView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ServiceLocator;
import unnamed.BehaviourManager;
import unnamed.ComponentController;
import unnamed.ComponentFactory;
import unnamed.DataCalculator;
import unnamed.DataComponentView;
import unnamed.DataSourceRegistry;
import unnamed.ViewRegistry;

public class HubLayoutController extends ComponentController<HubLayout, HubLayoutView> {
    /**
     * First document data store of the assembly; onRender makes it the registry's root container
     * and takes the controller config from it.
     */
    final private DataSourceRegistry dataStoreHolder;
    /**
     * Captured once from the assembly. It chooses between the message-only tile and the full tile,
     * and shouldSkipRender returns its negation.
     */
    final private boolean summaryUnavailable;
    /**
     * Latest child-building task, kept so onReset can cancel it.
     */
    private CreateComponentsTask componentsTask;
    private HubLayout layout;
    private HubAssembly assembly;
    private HubLayoutView layoutView;
    private ComponentFactory componentFactory;
    private ClickInterceptor clickInterceptor;

    public HubLayoutController(HubAssembly assembly) {
        this.assembly = assembly;
        this.summaryUnavailable = assembly.isSummaryViewUnavailable();
        this.dataStoreHolder = assembly.getFirstDocumentDataStoreHolder();
        // setModel is overridden, so this call also sets the layout field.
        this.setModel(assembly.getLayout());
    }

    @Override
    protected boolean shouldSkipRender() {
        return !this.summaryUnavailable;
    }

    @Override
    protected void onReset(boolean isCycle) {
        // cancel(true) may interrupt the worker. The task also checks isCancelled before creating
        // each component and before adding each view.
        AsyncTask task = this.componentsTask;
        if (task != null) {
            task.cancel(true);
        }

    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean fresh) {
        if (this.layout == null) {
            return;
        }

        ViewRegistry registry = this.getManager();
        registry.setRootContainer(this.dataStoreHolder);
        // This config is later copied onto every child component by CreateComponentsTask.
        this.setConfig(this.dataStoreHolder.findSourceWithFallback("", false, false, null));
        List<Behaviour> behaviours = this.layout.getBehaviours();
        List<TriggerHandler> triggerHandlers = this.layout.getTriggerHandlers();

        // A BehaviourManager is attached only when both behaviours and trigger handlers are
        // present and non-empty. One list alone is ignored.
        if (behaviours != null && triggerHandlers != null && !behaviours.isEmpty() && !triggerHandlers.isEmpty()) {
            BehaviourManager manager = new BehaviourManager(behaviours, triggerHandlers);
            manager.attachToForm(registry);
        }

        ArrayList<HubCalculationSource> linkedCalculations = this.layout.getLinkedCalculations();
        if (linkedCalculations != null && !linkedCalculations.isEmpty()) {
            (new DataCalculator(linkedCalculations)).initialize(registry);
        }

        // With no summary, the tile shows only a centred text message. No background is applied
        // and no CreateComponentsTask is started on this path.
        if (this.summaryUnavailable) {
            TextView view = new TextView(this.layoutView.getContext());
            view.setText(ResourceIds.resourceId2131755582);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            view.setGravity(Gravity.CENTER);
            this.layoutView.addComponentView(view);
        } else if (this.layout != null) {
            this.applyBackgroundColour(this.layout.getBackgroundColour());
            this.addChildViews();
        }

        // The foreground is cleared whenever canClickThrough is false, so the tile shows no click
        // feedback when a tap could not open a detail view.
        if (!this.canClickThrough()) {
            this.layoutView.clearForeground();
        }

    }

    public HubAssembly getAssembly() {
        return this.assembly;
    }

    @Override
    protected boolean isRootNode() {
        return true;
    }

    @Override
    public String computeKey() {
        // Falls back to a fixed key when no layout model has been set.
        return this.layout != null ? this.layout.getName() : "#unavailable";
    }

    @Override
    public void reload(boolean recursive) {
        // Only logs. Reloading this controller has no other effect.
        LogUtil.error(this, "invalidate is not supported");
    }

    @Override
    public void setModel(HubLayout model) {
        super.setModel(model);
        this.layout = model;
    }

    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public void attachView(HubLayoutView instance) {
        super.setView(instance);
        this.layoutView = instance;
        this.layoutView.setController(this);
        this.componentFactory = new ComponentFactory(this.getActivity());
    }

    @Override
    public HubLayoutView getView() {
        return this.layoutView;
    }

    /**
     * The checks run in this order: disallowed click-through only logs, navigate-to-home shows the
     * login screen, a missing assembly does nothing, and an unavailable detail view shows a toast.
     * Otherwise navigation happens, subject to the interceptor when one is set.
     */
    public void onClicked() {
        if (this.layout.isDisallowClickThrough()) {
            LogUtil.warn(HubLayoutController.class, "onClicked: disallowed click through");
        } else {
            CoreBaseActivity activity = this.getActivity();
            if (this.layout.isNavigateToHome()) {
                activity.getAppSettings().showLogin(activity, false);
                return;
            } else if (this.assembly == null) {
                return;
            }

            if (this.assembly.isDetailViewUnavailable()) {
                Toast.makeText(activity, ResourceIds.resourceId2131755582, Toast.LENGTH_SHORT).show();
            } else if (this.clickInterceptor != null) {
                if (this.clickInterceptor.canNavigate(this)) {
                    this.navigate();
                }
            } else {
                this.navigate();
            }

        }
    }

    private void navigate() {
        // fetchDetailView is passed as the continuation of the NAVIGATION event, so dispatchEvent
        // decides whether and when it runs.
        this.dispatchEvent(ComponentController.NavigationAction.NAVIGATION, this::fetchDetailView);
    }

    /**
     * If the assembly already holds a detail view, it is opened directly with no request.
     * Otherwise the collection is fetched by the first hub data id, or by a hub search that asks
     * for the detail view and not the layout view.
     */
    public void fetchDetailView() {
        if (this.assembly.getHubDetailView() == null) {
            PatientContexts contexts = ServiceLocator.getInstance().getPatientContexts();
            String id = "";
            Hub hub = this.assembly.getHub();
            BaseEntity firstData = this.assembly.getFirstHubData();
            ApiTask<HubCollectionResults> task;
            if (firstData != null) {
                // With data present, the id used for the new assembly is the data id. Without
                // data, it is the hub id.
                id = firstData.getId();
                String hubId = hub.getHubId();
                task = new GetHubCollectionByDataId(contexts, id, hubId);
            } else {
                HubCollectionSearchItem requestItem = GetHubCollection.Companion.createHubSearchItem(hub);
                requestItem.setRequireLayoutView(false);
                requestItem.setRequireDetailView(true);
                task = new GetHubCollection(requestItem, contexts);
                id = hub.getHubId();
            }

            // The request is flagged to show progress while it runs.
            task.getApiControl().showProgress = true;
            // id is reassigned above, so a final copy is needed for the anonymous callback.
            final String capturedId = id;
            // Only the success callback is overridden here.
            task.callAsync(this.getActivity(), new ApiTask.ResultCallback<HubCollectionResults>() {
                @Override
                public void onSuccess(HubCollectionResults result) {
                    HubCollection collection = result.getResult();
                    if (collection == null) {
                        LogUtil.warn(HubLayoutController.class, "detail view is not available");
                    } else {
                        // The new assembly reuses the current layout. It is opened only if the
                        // fetched collection produced a detail view; otherwise a warning is
                        // logged, as for a null collection.
                        HubAssembly assembly = HubLayoutHelper.INSTANCE.createAssemblyWithId(capturedId, hub, collection);
                        assembly.setLayout(HubLayoutController.this.assembly.getLayout());
                        if (assembly.getHubDetailView() != null) {
                            HubLayoutController.this.openAssembly(assembly);
                        } else {
                            LogUtil.warn(HubLayoutController.class, "detail view is not available");
                        }

                    }
                }
            });
        } else {
            this.openAssembly(this.assembly);
        }

    }

    private void openAssembly(HubAssembly assembly) {
        // Locale.UK gives a fixed number format to the width and height in the log line.
        String build = String.format(Locale.UK, "Hub name: %s,\n\tschema id: %s,\n\twidth: %d, height: %d", assembly.getHubName(), assembly.getHubSchemaId(), assembly.getWidth(), assembly.getHeight());
        LogUtil.info(this, build);
        this.getActivity().getAppSettings().openHubAssembly(this.getActivity(), assembly, this.layout.isNavigateItem(), false);
    }

    public void applyBackgroundColour(String colour) {
        HubLayoutView view = this.layoutView;
        boolean dropShadow = this.layout.isApplyDropShadow();
        boolean roundedCorners = this.layout.isApplyRoundedCorners();
        // The border thickness is stored as text and must parse as an integer: "2" gives 2, and a
        // non-numeric value throws NumberFormatException.
        int borderThickness = Integer.parseInt(this.layout.getBorderThickness());
        view.applyBackground(dropShadow, roundedCorners, colour, this.layout.getBorderColour(), borderThickness);
    }

    private void addChildViews() {
        // Instance ids of all ancestors, used to skip children that reference themselves
        Set<String> parentIDs = new HashSet();
        // Walks up the whole parent chain, collecting the instance id of every ancestor whose
        // model is ComponentData.
        ComponentController parent = this.getParent();

        while (parent != null) {
            if (parent.getModel() instanceof ComponentData) {
                parentIDs.add(((ComponentData) parent.getModel()).getInstanceId());
            }

            parent = parent.getParent();
        }

        List<ComponentData> components = this.layout.getComponents();
        List<ComponentData> filteredComponents = new ArrayList<>();

        // A component whose instance id matches an ancestor is dropped with a warning. For
        // example, if the layout containing this tile has id X and this layout also lists X,
        // building X again here would nest the layout inside itself.
        for (ComponentData component : components) {
            if (parentIDs.contains((component.getInstanceId()))) {
                String componentName = component.getComponentName();
                String instanceId = component.getInstanceId();
                LogUtil.warn(HubLayoutController.class, "addChildViews: recursive self-referencing child found: " + componentName + ": " + instanceId);
            } else {
                filteredComponents.add(component);
            }
        }

        // The new task replaces the field, so onReset cancels the latest run.
        this.componentsTask = new CreateComponentsTask(filteredComponents);
        this.componentsTask.execute(new Void[0]);
    }

    private boolean canClickThrough() {
        // True only when all four hold: click-through is allowed, an assembly exists, its detail
        // view is not marked unavailable, and it actually holds a detail view.
        return !this.layout.isDisallowClickThrough() && this.assembly != null && !this.assembly.isDetailViewUnavailable() && this.assembly.getHubDetailView() != null;
    }

    @SuppressLint("StaticFieldLeak")
    private class CreateComponentsTask extends BaseAsyncTask<Void, DataComponentView, Void> {
        private List<ComponentData> components;

        @Override
        protected void onProgressUpdate(DataComponentView... views) {
            if (views != null) {
                for (ComponentController component : views) {
                    // Once the task is cancelled, views already published are not added.
                    if (this.isCancelled()) {
                        return;
                    }

                    View view = component.getView();
                    HubLayoutController.this.layoutView.addComponentView(view);
                }

            }
        }

        protected Void doInBackgroundImpl(Void... params) {
            if (this.components != null && !this.components.isEmpty()) {
                for (ComponentData componentData : components) {
                    // A cancelled AsyncTask does not reach onPostExecute, so finishLoad and
                    // setLoadingFinished are not called for a cancelled run.
                    if (this.isCancelled()) {
                        return null;
                    }

                    DataComponentView componentView = HubLayoutController.this.componentFactory.createComponent(componentData, HubLayoutController.this, false);
                    componentView.setConfig(HubLayoutController.this.getConfig());
                    componentView.refresh();
                    this.publishProgress(new DataComponentView[]{componentView});
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            HubLayoutController.this.finishLoad();
            HubLayoutController.this.layoutView.setLoadingFinished(true);
        }

        private CreateComponentsTask(List<ComponentData> components) {
            super(HubLayoutController.this.getActivity());
            this.components = components;
        }
    }

    /**
     * Consulted by onClicked before navigating. Returning false blocks navigation for that tile.
     */
    public interface ClickInterceptor {
        boolean canNavigate(HubLayoutController controller);
    }
}
