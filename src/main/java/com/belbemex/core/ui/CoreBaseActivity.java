package com.belbemex.core.ui;

import com.belbemex.core.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.belbemex.core.communication.ApiControlRegistry;
import com.belbemex.core.communication.CachingCommsBroker;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.configuration.ActivityNavigator;
import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.configuration.HubNavigationPresenter;
import com.belbemex.core.configuration.SessionTimeoutMonitor;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.security.AuthSession;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CoreHelper;
import unnamed.ServiceLocator;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Base of every screen of the app: the app bar and content frame, the dialogs shared by all
 * screens (progress, alert, error), results delivered to callbacks by request code, the keyboard,
 * offline mode and the session (log-out, restart). It also scopes coroutines to the screen.
 */
public abstract class CoreBaseActivity extends AppCompatActivity implements CoroutineScope {

    /**
     * Receives the result of an activity started with startActivityWithCallback or registered
     * under a request code with registerResultCallback.
     */
    public interface ActivityResultCallback {
        void onResult(int resultCode, Intent data);
    }

    /**
     * Public switches of the screen's own parts (offlineMode: whether the screen may go offline).
     * A screen changes them before its views are set up; receivers and banners read them.
     */
    public static class UiConfig {
        public boolean offlineMode;
        public boolean canEdit = true;
        public boolean contextAlertsEnabled = true;
        public boolean offlineBriefcaseEnabled = true;
        public boolean patientBannerEnabled = true;
        public boolean patientBannerClickable = true;
        public boolean patientExpandEnabled = true;
        public boolean portalButtonEnabled;
        public boolean showPatientAlert = true;
        public boolean showPatientBanner = true;
    }

    /**
     * Request codes handed out for startActivityWithCallback start above the fixed codes the app
     * uses (201, 1202, 2021, ...).
     */
    private static final AtomicInteger nextRequestCode = new AtomicInteger(0x4000);

    /**
     * Raised by markRecreatedInstances; every screen created before the raise is recreated when
     * it next comes to the front.
     */
    private static final AtomicInteger generation = new AtomicInteger();

    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();
    private final UiConfig uiConfig = new UiConfig();

    private int createdGeneration = generation.get();
    private boolean paused = true;
    private boolean backEnabled = true;
    private boolean offlineMode;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    protected AppBarLayout appBarLayout;
    protected FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, whose created callback (SessionTimeoutMonitor) already asks
        // refreshOnResume whether this screen is older than the last mark.
        createdGeneration = generation.get();
        super.onCreate(savedInstanceState);
        uiConfig.offlineMode = CoreApplication.getInstance().offlineWorkingEnabled;
        // A screen reloaded in offline mode (NetworkStatusReceiver) stays in it.
        offlineMode = savedInstanceState != null && savedInstanceState.getBoolean("offlineMode");
        setContentView(createBaseLayout());
        initAppBar();
    }

    /**
     * The default layout: an app bar holding the toolbar above the content frame. Screens with a
     * layout of their own replace it with setContentView.
     */
    protected View createBaseLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        AppBarLayout appBar = new AppBarLayout(this);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        appBar.addView(toolbar, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(appBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        contentFrame = content;
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        attachToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        attachToolbar();
    }

    private void attachToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                setSupportActionBar(toolbar);
            } catch (IllegalStateException e) {
                // the theme's window already supplies an action bar
            }
        }
        View bar = toolbar != null ? (View) toolbar.getParent() : null;
        appBarLayout = bar instanceof AppBarLayout ? (AppBarLayout) bar : null;
    }

    /**
     * Colours the app bar and sets its title and navigation icon from the app bar definition.
     * Screens that set their own layout call it again after setContentView.
     */
    public void initAppBar() {
        AppbarDecorationHelper decoration = CoreApplication.getInstance().getAppbarDecoration();
        if (decoration != null) {
            decoration.setupAppBar(appBarLayout, this, false, false);
        }
        onToolbarReady();
    }

    /**
     * Called once the toolbar is set up; subclasses tint or fill it.
     */
    public void onToolbarReady() {
        setBackEnabled(backEnabled);
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public AppbarDecorationHelper.AppbarDefinition getAppbarDefinition() {
        return CoreApplication.getInstance().getAppbarDefinition(this);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    public ActivityNavigator getAppSettings() {
        return CoreApplication.getInstance().getActivityNavigator();
    }

    public HubNavigationPresenter getCoreSettings() {
        return CoreApplication.getInstance().getSettingsProvider();
    }

    public AppConfiguration getAppConfiguration() {
        return AppConfiguration.getInstance();
    }

    public UiConfig getUiConfig() {
        return uiConfig;
    }

    public CachingCommsBroker getCurrentUserApi() {
        return ApiControlRegistry.getControl(AuthSession.INSTANCE.getCurrentUserId());
    }

    public CommsBroker getUserApi() {
        return getCurrentUserApi();
    }

    public void clearApiCache() {
        CachingCommsBroker.clearCache();
    }

    public boolean isDebugBuild() {
        return CoreApplication.getInstance().isDebuggable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("offlineMode", offlineMode);
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * The screen works from stored data while offline mode is on (uiConfig.offlineMode tells
     * whether it may).
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        getCurrentUserApi().setOfflineMode(offlineMode);
        invalidateOptionsMenu();
    }

    public boolean isBrowserMode() {
        return false;
    }

    public boolean isTablet() {
        return CoreApplication.getInstance().isTabletLayout();
    }

    public boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The app's app bar decoration handles the item first (for example the favourite toggle);
     * the home button goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppbarDecorationHelper decoration = CoreApplication.getInstance().getAppbarDecoration();
        if (decoration != null && decoration.handleMenuItem(this, item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // -- results delivered to callbacks

    public void registerResultCallback(int requestCode, ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
    }

    public void startActivityWithCallback(Intent intent, ActivityResultCallback callback) {
        int requestCode = nextRequestCode.incrementAndGet() & 0xffff;
        registerResultCallback(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // -- dialogs

    /** Also called from API worker threads (ApiTask), so the dialog is shown on the UI thread. */
    public void showProgressDialog(String message, boolean cancelable) {
        runOnUiThread(() -> {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(dialog -> onDialogCancelled());
            progressDialog.show();
        });
    }

    public void showLoadingDialog() {
        showProgressDialog(getString(R.string.shell_loading), false);
    }

    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Called when the user cancels the progress dialog.
     */
    protected void onDialogCancelled() {
    }

    public void showAlertDialog(String title, String message, boolean cancelable, Runnable onOk) {
        dismissAlertDialog();
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .create();
        alertDialog.show();
    }

    public void showErrorDialog(String title, String message) {
        showAlertDialog(title, message, true, null);
    }

    public void showMessageDialog(String title, String message) {
        showAlertDialog(title, message, true, null);
    }

    public void showActionError(String actionName, String message) {
        showAlertDialog(actionName, message, true, null);
    }

    public boolean isAlertShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    // -- keyboard

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        closeKeyboard(focus != null ? focus : getWindow().getDecorView());
    }

    public void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // -- session

    /**
     * Every screen open now is recreated when it next comes to the front, so it shows data saved
     * meanwhile.
     */
    public void markRecreatedInstances() {
        createdGeneration = generation.incrementAndGet();
    }

    /**
     * Called on every create and resume. A screen other than a login screen goes back to the
     * start when no user is signed in any more; a screen marked by markRecreatedInstances is
     * recreated.
     */
    public void restartApp() {
        if (CoreApplication.getInstance().isLoginActivity(getClass())) {
            return;
        }
        if (AuthSession.INSTANCE.getCurrentUserId() == null) {
            getAppSettings().restartApp();
        } else {
            refreshOnResume();
        }
    }

    /**
     * A screen marked by markRecreatedInstances is recreated as it comes to the front; login
     * screens call it from onResume themselves.
     */
    public void refreshOnResume() {
        if (createdGeneration < generation.get()) {
            createdGeneration = generation.get();
            recreate();
        }
    }

    /**
     * Keeps the signed-in session alive from now, as after any user interaction.
     */
    public void resetSession() {
        onUserInteraction();
    }

    /**
     * Any touch or key on the screen restarts the inactivity timeout of the session monitor.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        SessionTimeoutMonitor monitor = CoreApplication.getInstance().getSessionHandler();
        if (monitor != null) {
            monitor.setLastActiveTime(SystemClock.elapsedRealtime());
        }
    }

    public void cancelBackgroundWork() {
        JobKt.cancelChildren(scope.getCoroutineContext(), (java.util.concurrent.CancellationException) null);
    }

    /**
     * Signs the user out of this process: the session, the current patient and the cached API
     * results.
     */
    public void clearAllLoginData() {
        AuthSession.INSTANCE.clearSession();
        ServiceLocator.getInstance().setPatient(null);
        clearApiCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissAlertDialog();
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    /**
     * Adds what a relaunch of this screen needs to the given extras.
     */
    public void putIntentExtras(Bundle intentExtra) {
    }

    public CoreHelper createCoreHelper() {
        return new CoreHelper(this);
    }
}
