/*
 * Fetches draft hub details in the background and fills the container view with one "name: id"
 * line per hub. onRender reads the fields that setModel and setView fill. It inflates the layout
 * and shows a loading dialog, then runs GetDraftHubDetails off the main thread with the model's
 * hub ids and checked-out flag. When the task completes it dismisses the dialog, stores the result
 * set in DraftHubRegistry, fills the list and calls finishLoad. handleAction empties the registry
 * before the base class handles the action.
 */
package com.belbemex.core.controllers.containers;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbemex.core.communication.api.old.GetDraftHubDetails;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.models.components.containers.DraftHubLayoutContainerModel;
import com.belbemex.core.models.drafthub.DraftHubDetailsResultItem;
import com.belbemex.core.models.drafthub.DraftHubDetailsResultSet;
import com.belbemex.core.ui.draftcontainer.DraftHubRegistry;
import com.belbemex.core.views.containers.UIDraftHubLayoutContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import unnamed.ServiceLocator;
import unnamed.ComponentController;
import unnamed.DataComponentView;

public class DraftHubLayoutContainerController extends DataComponentView<DraftHubLayoutContainerModel, UIDraftHubLayoutContainer> {
    private DraftHubLayoutContainerModel containerModel;
    private UIDraftHubLayoutContainer containerView;

    @Override
    protected boolean shouldSkipRender() {
        return true;
    }

    @Override
    protected void onRender(Bundle savedInstanceState, boolean fresh) {
        this.containerView.inflateLayout();
        final boolean showAllCheckedOut = this.containerModel.getShowAllCheckedOut();
        final String draftHubIds = this.containerModel.getDraftHubIds();

        // The container fills its parent frame in both directions.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.containerView.setLayoutParams(layoutParams);
        // AsyncTask order applies: onPreExecute shows the loading dialog on the UI thread,
        // doInBackgroundImpl makes the request, and onPostExecute dismisses the dialog and builds
        // the list.
        new BaseAsyncTask<Void, Void, DraftHubDetailsResultSet>(this.getActivity()) {
            @Override
            protected DraftHubDetailsResultSet doInBackgroundImpl(Void... voids) {
                try {
                    GetDraftHubDetails task = new GetDraftHubDetails(ServiceLocator.getInstance().getPatientContexts(), draftHubIds, showAllCheckedOut);
                    return task.call();
                } catch (Exception ex) {
                    LogUtil.logException(this, ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(DraftHubDetailsResultSet resultSet) {
                super.onPostExecute(resultSet);
                DraftHubLayoutContainerController.this.getActivity().dismissProgressDialog();

                // A null result means the fetch threw and was logged in doInBackgroundImpl.
                // finishLoad is still called on this path so the component finishes loading.
                if (resultSet == null) {
                    DraftHubLayoutContainerController.this.finishLoad();
                    return;
                }

                // The registry keeps the whole result set, not just the display strings, until
                // handleAction clears it.
                DraftHubRegistry.load(resultSet);

                List<DraftHubDetailsResultItem> items = resultSet.getDraftHubs();
                // Each hub becomes "name: id", so a hub named "Ward A" with id "12" shows as "Ward
                // A: 12". A null hub list leaves this empty.
                List<String> strings = new ArrayList<>();

                if (items != null) {
                    for (DraftHubDetailsResultItem item : items) {
                        strings.add(item.getDraftHubName() + ": " + item.getDraftHubId());
                    }
                }

                // The list is set even when empty. The selection listener is attached only when
                // there is at least one entry, and in that case items is known to be non-null.
                DraftHubLayoutContainerController.this.containerView.setListItems(strings);
                if (!strings.isEmpty()) {
                    DraftHubLayoutContainerController.this.containerView.setHubSelectionListener(items);
                }

                DraftHubLayoutContainerController.this.finishLoad();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DraftHubLayoutContainerController.this.getActivity().showLoadingDialog();
            }
        }.execute();
    }

    @Override
    protected boolean handleAction(ComponentController source, NavigationAction action, Stack<Runnable> actionStack) {
        // The registry is cleared before delegating, so data loaded here does not outlast any
        // action that reaches this container.
        DraftHubRegistry.clear();
        return super.handleAction(source, action, actionStack);
    }

    @Override
    public void setModel(DraftHubLayoutContainerModel model) {
        super.setModel(model);
        this.containerModel = model;
    }

    @Override
    public void setView(UIDraftHubLayoutContainer view) {
        super.setView(view);
        this.containerView = view;
    }
}
