/*
 * Serves as the app-wide Application base: onCreate loads the configuration, applies
 * preference-driven settings, starts session monitoring and, when no account exists, wipes the
 * local stores. It keeps static references to itself and to the current activity so code without a
 * Context can reach them. Themes and appbars are composed per activity from provider layers;
 * themes are cached by a bit mask of the activity's display flags, and the cache is emptied
 * whenever preferences change. Subclasses supply the navigator, theme and appbar providers, error
 * handler, timeout monitor and build flags.
 */
package com.belbemex.core.configuration;


import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rits.cloning.Cloner;
import com.belbemex.core.communication.ApiCall;
import com.belbemex.core.communication.ApiCallErrorHandler;
import com.belbemex.core.controllers.components.editable.imageimport.ImageServerFileManager;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.ui.AppbarDecorationHelper;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CoreLoginActivity;
import com.belbemex.core.ui.BelbemexHubActivity;
import com.belbemex.coredep.SoLoaderInitializer;
import com.belbemex.jsonio.ConfigurableParameter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiHubDataSourceCache;
import unnamed.AppPreferences;
import unnamed.BriefcaseDatabase;
import unnamed.BriefcaseRepository;
import unnamed.ComponentController;
import unnamed.FileDataDatabase;
import unnamed.HubDataSourceCache;
import unnamed.HubViewCache;
import unnamed.PersistenceDatabase;

public abstract class CoreApplication extends MultiDexApplication  implements SharedPreferences.OnSharedPreferenceChangeListener {
    public enum UserRole {CLINICIAN, PATIENT};

    /**
     * Held weakly, so a destroyed activity can still be collected; getCurrentActivity then yields
     * null.
     */
    private static WeakReference<CoreBaseActivity> currentActivityRef;
    /**
     * Set in the constructor, so it exists before onCreate; volatile so other threads see the
     * assignment.
     */
    private static volatile CoreApplication instance = null;

    private boolean tabletLayout;
    private SessionTimeoutMonitor activityTracker;
    private HashMap<Integer, ThemeOptions> themeCache = new HashMap<>();

    /**
     * Static though set through an instance method, so it holds one value for the whole process.
     */
    private static boolean debuggable = false;

    /**
     * Mirrors the offline-working preference; reloadSettings refreshes it on every preference
     * change.
     */
    public boolean offlineWorkingEnabled = false;

    public CoreApplication() {
        super();
        instance = this;
    }

    /**
     * Package-private; a null argument clears the reference rather than wrapping null.
     */
    static void setCurrentActivity(CoreBaseActivity activeActivity) {
        if (activeActivity == null) {
            currentActivityRef = null;
        } else {
            currentActivityRef = new WeakReference<>(activeActivity);
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    public abstract String getAppName();
    public abstract ActivityNavigator getActivityNavigator();
    public static CoreBaseActivity getCurrentActivity() {
        if (currentActivityRef == null) {
            return null;
        } else {
            return currentActivityRef.get();
        }
    }

    protected abstract ThemeProvider getThemeProvider();

    public abstract UserRole getUserRole();

    public static CoreApplication getInstance() {
        return instance;
    }

    private void clearThemeCache() {
        themeCache.clear();
    }

    private void loadConfiguration(String name) {
        // DefaultConfiguration's parameters are used only when it is enabled and returns non-null;
        // otherwise the named asset is parsed with Jackson, ignoring unknown properties and
        // matching names without regard to case. A read failure becomes a RuntimeException that
        // escapes onCreate.
        ConfigurableParameter config = DefaultConfiguration.INSTANCE.getParameter(this);
        if (hasConfigurationLoaded() && config != null) {
            AppConfiguration.getInstance().setParameters(config);
        } else {
            AssetManager assets = getResources().getAssets();
            ObjectMapper mapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            try (InputStream input = assets.open(name);) {
                ConfigurableParameter parameters = mapper.readerFor(ConfigurableParameter.class).readValue(input);
                AppConfiguration.getInstance().setParameters(parameters);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void setDebuggable(boolean debuggable) {
        CoreApplication.debuggable = debuggable;
    }

    /**
     * Clears the local stores in turn: databases, briefcase, downloaded images, data-source caches
     * and the view cache; onCreate calls it when no account exists.
     */
    public void resetAllData() {
        BriefcaseDatabase.resetDatabase(this);
        FileDataDatabase.resetDatabase(this);
        BriefcaseRepository.clearAll(this);
        PersistenceDatabase.resetDatabase(this);
        ImageServerFileManager.CacheFiles.clearDownloads(this);
        ApiHubDataSourceCache.Companion.close(this);
        HubDataSourceCache.FACTORY.clearDatabase(this);
        HubViewCache.Companion.clearAll();
        LogUtil.debug(CoreBaseActivity.class, "clearAllDatabase: ");
    }

    public ThemeOptions getThemeFor(CoreBaseActivity activity) {
        // cache key built from the activity's display flags
        int key = 0;
        // Bits: 1 debug, 2 offline, 4 hub that finishes on back, 8 hub overlay, 16 browser; an
        // offline hub with its overlay in a release build gets 2 | 8 = 10.
        if (activity.isDebugBuild()) {
            key |= 0x1;
        }
        if (activity.isOfflineMode()) {
            key |= 0x2;
        }
        boolean hubActivity = activity instanceof BelbemexHubActivity;
        if (hubActivity) {
            BelbemexHubActivity shubActivity = (BelbemexHubActivity)activity;
            if (shubActivity.canFinishOnBack()) {
                key |= 0x4;
            }
            if (shubActivity.isOverlayVisible()) {
                key |= 0x8;
            }
        }
        if(activity.isBrowserMode()){
            key |= 0x10;
        }
        ThemeOptions options = themeCache.get(key);
        if (options != null) {
            return options;
        }
        // The fresh options are cached before being filled; the loop below changes this same
        // object, so later lookups with the key see the merged result.
        options = new ThemeOptions();
        themeCache.put(key,options);

        ThemeProvider provider = getThemeProvider();
        ArrayList<ThemeOptions> stack = new ArrayList<>();
        // Layers: base, then debug or release, then offline, hub, overlay and browser as flagged;
        // since layers can only switch options off, their order does not change the result.
        stack.add(provider.baseTheme());
        if (activity.isDebugBuild()) {
            stack.add(provider.debugTheme());
        } else {
            stack.add(provider.releaseTheme());
        }
        if (activity.isOfflineMode()) {
            stack.add(provider.offlineTheme());
        }
        if (hubActivity) {
            BelbemexHubActivity shubActivity = (BelbemexHubActivity)activity;
            if (shubActivity.canFinishOnBack()) {
                stack.add(provider.hubTheme());
            }
            if (shubActivity.isOverlayVisible()) {
                stack.add(provider.overlayTheme());
            }
        }
        if(activity.isBrowserMode()){
            stack.add(provider.browserTheme());
        }

        // any boolean option switched off by a layer is switched off in the result
        Field[] fields = ThemeOptions.class.getDeclaredFields();
        for (ThemeOptions theme : stack) {
            for (Field f : fields) {
                try {
                    // f.get boxes the primitive boolean, which the cast unboxes; an access failure
                    // is printed and that field is left as it was.
                    if(f.getType() == boolean.class && !(Boolean) f.get(theme)) {
                        f.set(options, false);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return options;
    }

    protected abstract AppbarProvider getAppbarProvider();

    /**
     * Deep-clones the base so the provider's object is not changed, then copies the secondary
     * (offline) and default (browser) definitions onto the clone in that order, so on conflict the
     * browser one wins.
     */
    public com.belbemex.core.helpers.ui.AppbarDecorationHelper.AppbarDefinition getAppbarDefinition(CoreBaseActivity activity) {
        AppbarProvider provider = getAppbarProvider();

        AppbarDecorationHelper.AppbarDefinition base = provider.getBaseAppbar();
        AppbarDecorationHelper.AppbarDefinition def = null;
        if (activity.isBrowserMode()) {
            def = provider.getDefaultAppbar();
        }
        AppbarDecorationHelper.AppbarDefinition sac = null;
        if (activity.isOfflineMode()) {
            sac = provider.getSecondaryAppbar();
        }

        Cloner cloner = Cloner.standard();
        // Keeps transient fields in the clone instead of nulling them.
        cloner.setNullTransient(false);
        AppbarDecorationHelper.AppbarDefinition updated = cloner.deepClone(base);
        if (sac != null) {
            cloner.copyPropertiesOfInheritedClass(sac, updated);
        }
        if (def != null) {
            cloner.copyPropertiesOfInheritedClass(def, updated);
        }
        return updated;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A failure to initialise the native loader is printed and startup goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                SoLoaderInitializer.INSTANCE.init(this, false);
            } else {
                SoLoaderInitializer.INSTANCE.init(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabletLayout = getResources().getBoolean(R.bool.is_tablet);
        DensityScaler.init(getResources().getDisplayMetrics().density);
        // Configuration must load before reloadSettings, which reads isForceAllowLog from it; in
        // the other order getParameters would still be null.
        loadConfiguration("configuration.json");
        reloadSettings();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // From here each preference change re-runs reloadSettings through
        // onSharedPreferenceChanged.
        sp.registerOnSharedPreferenceChangeListener(this);
        activityTracker = createActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);
        activityTracker.startMonitoring();
        AuthSession authSession = AuthSession.INSTANCE;
        if (!authSession.hasAccount()) {
            resetAllData();
            authSession.warmUpCrypto();
        }
        // Runs on every start, with or without an account, using the fixed layout version 2.
        authSession.removeExpiredAccounts(AppConfiguration.getInstance().getDefaultLayoutVersion());
        NetworkHelper.observeConnectivity(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        reloadSettings();
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public abstract boolean isDevBuild();
    public abstract boolean isForceDebug();
    public abstract boolean isStandalone();
    public abstract String getAppVersion();

    /**
     * True when the given class is CoreLoginActivity or a subclass; no instance state is used.
     */
    public boolean isLoginActivity(Class<? extends Activity> loginActivity) {
        return CoreLoginActivity.class.isAssignableFrom(loginActivity);
    }

    public abstract AppbarDecorationHelper getAppbarDecoration();

    public abstract SessionTimeoutMonitor createActivityTracker();

    /**
     * The monitor created by createActivityTracker in onCreate; it ends the session.
     */
    public SessionTimeoutMonitor getSessionHandler() {
        return activityTracker;
    }
    public abstract ApiCallErrorHandler getCommsConfig();
    public abstract HubNavigationPresenter getSettingsProvider();

    /**
     * Reports DefaultConfiguration's enabled flag; loadConfiguration needs this and a non-null
     * parameter to skip the asset.
     */
    public boolean hasConfigurationLoaded() {
        return DefaultConfiguration.INSTANCE.isEnabled();
    }

    public boolean isTabletLayout() {
        return tabletLayout;
    }

    /**
     * Logging is on for dev or forced-debug builds, the configuration's forceAllowLog flag or the
     * forced-API-log preference; emptying the theme cache makes getThemeFor rebuild themes on its
     * next call.
     */
    public void reloadSettings() {
        AppPreferences preferences = new AppPreferences(this);
        ComponentController.setDebugInspect(preferences.isComponentTraceEnabled());
        LogUtil.setEnabled(isDevBuild() || isForceDebug() || AppConfiguration.getInstance().isForceAllowLog() || preferences.isApiLogForced());
        offlineWorkingEnabled = preferences.isOfflineWorkingEnabled();
        clearThemeCache();
        ApiCall.debugPrintApiResult = preferences.isApiLogForced();
    }
}
