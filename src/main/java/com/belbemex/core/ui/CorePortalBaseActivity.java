package com.belbemex.core.ui;

import com.belbemex.core.ui.editableform.FieldSelectDialog;
import com.belbemex.core.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.belbemex.core.configuration.HubNavigationPresenter;
import com.belbemex.core.helpers.editableform.SelectionBanner;
import com.belbemex.core.models.alerts.ContextAlerts;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBarActivityView;
import unnamed.ConfigurationChangeListener;
import unnamed.ErrorDialogManager;
import unnamed.DataValueTree;

/**
 * Base of the signed-in portal screens: the navigation drawer, the hub navigation area, the
 * selection banner, the loading bar, a popup layer over the content, touch interceptors, the
 * filter action of the app bar and the screen's error dialog manager.
 */
public abstract class CorePortalBaseActivity extends CoreBaseActivity implements FieldSelectDialog.FormSubmitListener {

    /**
     * Sees every touch of the screen before its views; returning true consumes it.
     */
    public interface TouchInterceptor {
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    protected DrawerLayout drawerLayout;

    private final List<TouchInterceptor> touchInterceptors = new ArrayList<>();
    private final List<ConfigurationChangeListener> configurationListeners = new ArrayList<>();

    private FrameLayout hubNavigationContainer;
    private FrameLayout popupBaseLayout;
    private View loadingBar;
    private TextView statusTitle;
    private SelectionBanner selectionBanner;
    private ErrorDialogManager errorDialogManager;
    private AppBarActivityView appBarView;
    private Runnable filterAction;
    private Runnable pendingLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        errorDialogManager = new ErrorDialogManager(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The base layout inside a navigation drawer, with a strip for hub navigation and the
     * selection banner above the content, a popup layer over it and a loading bar.
     */
    @Override
    protected View createBaseLayout() {
        LinearLayout screen = (LinearLayout) super.createBaseLayout();
        FrameLayout content = getContentFrame();

        statusTitle = new TextView(this);
        statusTitle.setVisibility(View.GONE);
        screen.addView(statusTitle, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hubNavigationContainer = new FrameLayout(this);
        hubNavigationContainer.setId(View.generateViewId());
        hubNavigationContainer.setVisibility(View.GONE);
        screen.addView(hubNavigationContainer, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View banner = LayoutInflater.from(this).inflate(R.layout.shell_selection_banner, screen, false);
        banner.setVisibility(View.GONE);
        screen.addView(banner, 3);
        selectionBanner = new SelectionBanner(banner);

        // the patient banner's place, which a tile screen fills (PatientTileActivity)
        FrameLayout patientBanner = new FrameLayout(this);
        patientBanner.setId(R.id.flSharedPatientBanner);
        screen.addView(patientBanner, 4, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupBaseLayout = new FrameLayout(this);
        popupBaseLayout.setId(R.id.flPopupBase);
        content.addView(popupBaseLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingBar = new android.widget.ProgressBar(this);
        loadingBar.setVisibility(View.GONE);
        content.addView(loadingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(screen, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View drawer = LayoutInflater.from(this).inflate(R.layout.shell_nav_drawer, drawerLayout, false);
        DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.shell_nav_drawer_width), ViewGroup.LayoutParams.MATCH_PARENT);
        drawerParams.gravity = Gravity.START;
        drawerLayout.addView(drawer, drawerParams);
        return drawerLayout;
    }

    @Override
    public void initAppBar() {
        super.initAppBar();
        if (drawerLayout != null && findViewById(R.id.navDrawerHeader) != null) {
            HubNavigationPresenter presenter = getCoreSettings();
            if (presenter != null) {
                presenter.setupNavDrawer(this, drawerLayout);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (view instanceof DrawerLayout) {
            drawerLayout = (DrawerLayout) view;
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public boolean isNavDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Applies the app bar definition again, after the screen's state (overlay, edit mode, ...)
     * changed.
     */
    public void refreshToolbar() {
        initAppBar();
    }

    public void refreshUi() {
        refreshToolbar();
        invalidateOptionsMenu();
    }

    /**
     * The screen's list was reloaded and its detail removed, so the app bar and the menu are built
     * again for what is now shown.
     */
    public void onListDataInvalidated() {
        refreshUi();
    }

    public void disableAppBarScrolling() {
        AppBarLayout appBar = getAppBarLayout();
        if (appBar != null && appBar.getChildCount() > 0) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appBar.getChildAt(0).getLayoutParams();
            params.setScrollFlags(0);
            appBar.getChildAt(0).setLayoutParams(params);
        }
    }

    /**
     * The view shown in the app bar below the toolbar; null for none.
     */
    protected AppBarActivityView createAppBarView() {
        return null;
    }

    public AppBarActivityView getAppBarView() {
        if (appBarView == null) {
            appBarView = createAppBarView();
        }
        return appBarView;
    }

    // -- content

    public FrameLayout getContentLayout() {
        return getContentFrame();
    }

    public FrameLayout getPopupBaseLayout() {
        return popupBaseLayout;
    }

    public void setStatusTitle(String title, String status, int backgroundColour) {
        if (statusTitle != null) {
            statusTitle.setText(title + " (" + status + ")");
            statusTitle.setBackgroundColor(backgroundColour);
            statusTitle.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private FieldSelectDialog.FormSubmitListener formSubmitListener;

    /**
     * The merge dialog hands its result to its activity; this passes it on to the form that
     * opened the dialog.
     */
    public void setFormSubmitListener(FieldSelectDialog.FormSubmitListener listener) {
        formSubmitListener = listener;
    }

    @Override
    public void onSubmit(DataValueTree data) {
        if (formSubmitListener != null) {
            formSubmitListener.onSubmit(data);
        }
    }

    public SelectionBanner getSelectionBanner() {
        return selectionBanner;
    }

    public ErrorDialogManager getErrorDialogManager() {
        return errorDialogManager;
    }

    public void onSummaryViewUnavailable(String hubName) {
        showMessageDialog(hubName, getString(R.string.summary_unavailable));
    }

    /**
     * A filter action shows as the filter item of the app bar's menu: the one item a click-through
     * (full-page) screen keeps, where a grid's local filter and sort are offered.
     */
    public void setFilterAction(boolean visible, Runnable action) {
        filterAction = visible ? action : null;
        invalidateOptionsMenu();
    }

    public Runnable getFilterAction() {
        return filterAction;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.clickThroughMenuItem && filterAction != null) {
            filterAction.run();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // -- hub navigation

    public void setHubNavigation(Fragment fragment) {
        if (hubNavigationContainer != null) {
            hubNavigationContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(hubNavigationContainer.getId(), fragment)
                    .commitAllowingStateLoss();
        }
    }

    public void showHubNavigation(View navigationView, boolean overlay) {
        if (hubNavigationContainer != null) {
            hubNavigationContainer.removeAllViews();
            if (navigationView.getParent() instanceof ViewGroup) {
                ((ViewGroup) navigationView.getParent()).removeView(navigationView);
            }
            hubNavigationContainer.addView(navigationView);
            hubNavigationContainer.setVisibility(View.VISIBLE);
        }
        onNavigationViewAdded();
    }

    public void hideHubNavigation() {
        if (hubNavigationContainer != null) {
            hubNavigationContainer.setVisibility(View.GONE);
        }
    }

    public void clearHubNavigation() {
        if (hubNavigationContainer != null) {
            hubNavigationContainer.removeAllViews();
            hubNavigationContainer.setVisibility(View.GONE);
        }
        onNavigationViewsRemoved();
    }

    protected void onNavigationViewAdded() {
    }

    protected void onNavigationViewsRemoved() {
    }

    // -- touches

    public void addTouchInterceptor(TouchInterceptor interceptor) {
        if (interceptor != null && !touchInterceptors.contains(interceptor)) {
            touchInterceptors.add(interceptor);
        }
    }

    public void removeTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptors.remove(interceptor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchInterceptor interceptor : new ArrayList<>(touchInterceptors)) {
            if (interceptor.onInterceptTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setConfigurationChangeListener(boolean add, ConfigurationChangeListener listener) {
        if (add) {
            if (listener != null && !configurationListeners.contains(listener)) {
                configurationListeners.add(listener);
            }
        } else if (listener != null) {
            configurationListeners.remove(listener);
        } else {
            configurationListeners.clear();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ConfigurationChangeListener listener : new ArrayList<>(configurationListeners)) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    // -- loads retried when the connection comes back

    public void setPendingLoad(Runnable load) {
        pendingLoad = load;
    }

    public boolean hasPendingLoad() {
        return pendingLoad != null;
    }

    public void retryPendingLoad(boolean clear) {
        Runnable load = pendingLoad;
        if (clear) {
            pendingLoad = null;
        }
        if (load != null) {
            load.run();
        }
    }

    /**
     * New context alerts change what the menu shows.
     */
    public void updateContextAlerts(ContextAlerts alerts) {
        invalidateOptionsMenu();
    }

    public void onBriefcaseStopped() {
        hideLoading();
    }

    public void openPortal() {
        getAppSettings().openMainScreen(this);
    }

    public void openPatientAlerts() {
        getAppSettings().openPatientControlCentre(this, false);
    }
    private View errorIndicator;

    /**
     * Flags that the screen holds errors: a warning button shows at the top end of the content and
     * its click goes to the listener (the error dialog manager, which opens its dialog). False
     * hides it.
     */
    public void setErrorState(boolean hasErrors, View.OnClickListener listener) {
        FrameLayout content = getContentFrame();
        if (errorIndicator == null && hasErrors && content != null) {
            android.widget.ImageButton button = new android.widget.ImageButton(this);
            button.setImageResource(android.R.drawable.stat_notify_error);
            button.setBackground(null);
            content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            errorIndicator = button;
        }
        if (errorIndicator != null) {
            errorIndicator.setOnClickListener(hasErrors ? listener : null);
            errorIndicator.setVisibility(hasErrors ? View.VISIBLE : View.GONE);
        }
    }
}
