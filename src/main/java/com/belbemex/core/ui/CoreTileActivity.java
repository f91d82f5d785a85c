/*
 * Shows the signed-in patient's hub layout container as tiles in the content frame, or a retry
 * panel when the load fails. onCreate starts loadTiles, which builds criteria from the
 * ServiceLocator's patient contexts and current patient and calls the API asynchronously. Its
 * callback either hands the model to showTiles or shows the retry panel. Both outcomes first go
 * through clearContent, which destroys any previous container controller, so the frame holds one
 * controller's view at a time. The loading flag and the controller field together decide whether
 * refreshTiles starts a new load or reloads the existing controller, and subclasses add their own
 * tiles in setupExtraTiles after each successful display.
 */
package com.belbemex.core.ui;

import com.belbemex.core.R;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.hubdata.GetHubLayoutContainerWithCriteria;
import com.belbemex.core.configuration.HubNavigationPresenter;
import com.belbemex.core.controllers.containers.HubLayoutContainerController;
import com.belbemex.core.models.hub.HubLayoutContainerModel;
import com.belbemex.core.models.patient.LayoutContainerCriteria;

import unnamed.ServiceLocator;

/**
 * The home screen: the hub layout container of the signed-in patient (HubData/GetHubLayoutContainer)
 * as tiles, with its hub navigation. A failed load offers a retry.
 */
public abstract class CoreTileActivity extends CorePortalBaseActivity {

    /**
     * Null until a load succeeds, and set back to null by clearContent whenever the frame is
     * cleared.
     */
    private HubLayoutContainerController containerController;
    /**
     * True from the start of loadTiles until its callback runs, on success or on error.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(false);
        loadTiles();
    }

    public HubLayoutContainerController getContainerController() {
        return containerController;
    }

    /**
     * Loads the container again and rebuilds the tiles; a load already running is not repeated.
     */
    public void refreshTiles() {
        // Without a controller there is nothing to reload, so a fresh load starts unless one is
        // already in flight.
        if (containerController == null) {
            if (!loading) {
                loadTiles();
            }
        } else {
            // With a controller, it reloads in place and the hub details of its model are shown
            // again.
            containerController.reload(true);
            getCoreSettings().showHubs(this, containerController.getModel().getHubDetails());
        }
    }

    private void loadTiles() {
        loading = true;
        showLoading();
        LayoutContainerCriteria criteria = new LayoutContainerCriteria();
        criteria.setPatientContexts(ServiceLocator.getInstance().getPatientContexts());
        criteria.setPatientSearchResult(ServiceLocator.getInstance().getCurrentPatient());
        new GetHubLayoutContainerWithCriteria(criteria).callAsync(this, new ApiTask.ResultCallback<HubLayoutContainerModel>() {
            @Override
            public boolean handleError(int errorCode, String errorMessage, Exception exception) {
                // The flag is cleared before the retry panel appears, so refreshTiles or the retry
                // button can start a new load.
                loading = false;
                hideLoading();
                showRetry(errorMessage);
                return true;
            }

            @Override
            public void onSuccess(HubLayoutContainerModel model) {
                loading = false;
                hideLoading();
                // A successful call that yields no model is treated like an error, with the
                // default failure text.
                if (model == null) {
                    showRetry(null);
                } else {
                    showTiles(model);
                }
            }
        });
    }

    private void showTiles(HubLayoutContainerModel model) {
        HubNavigationPresenter presenter = getCoreSettings();
        if (presenter != null) {
            presenter.setNavigationModel(model.getHubNavigationModel());
            // Legacy navigation passes null items, so only the navigation model is set for it.
            presenter.setNavigationItems(model.isUseLegacyNavigation() ? null : model.getNativeHubNavigationItems());
            presenter.showHubs(this, model.getHubDetails());
        }
        FrameLayout content = getContentFrame();
        // The old tiles and their controller are torn down before the new controller is created.
        clearContent(content);
        containerController = createCoreHelper().createHubLayoutContainer(model, null, true);
        View view = containerController.getView();
        // Index 0 puts the tiles beneath the popup layer and progress bar that clearContent leaves
        // in place, since a FrameLayout draws later children on top.
        content.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupExtraTiles();
    }

    private void showRetry(String message) {
        FrameLayout content = getContentFrame();
        clearContent(content);
        LinearLayout retry = new LinearLayout(this);
        retry.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        // A null message, as from a success without a model, falls back to the
        // failed_to_load_portal string.
        text.setText(message != null ? message : getString(R.string.failed_to_load_portal));
        retry.addView(text);
        Button button = new Button(this);
        button.setText(R.string.shell_retry);
        button.setOnClickListener(v -> {
            clearContent(content);
            loadTiles();
        });
        retry.addView(button);
        content.addView(retry, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPendingLoad(this::loadTiles);
    }

    /**
     * Removes the tiles or the retry panel; the popup layer and the loading bar stay.
     */
    private void clearContent(FrameLayout content) {
        if (containerController != null) {
            containerController.destroyTree();
            containerController = null;
        }
        // Walks backwards so removing a child does not shift the indexes still to be visited.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child != getPopupBaseLayout() && !(child instanceof android.widget.ProgressBar)) {
                content.removeViewAt(i);
            }
        }
    }

    /**
     * Adds tiles of the app's own after the container's tiles are shown.
     */
    protected abstract void setupExtraTiles();
}
