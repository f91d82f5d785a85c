/*
 * Resolves app settings by reading the default SharedPreferences and falling back to values from
 * the AppConfiguration singleton. Two private named stores sit beside it: one holds an icon folder
 * pair and one holds an offline login attempt counter. Lookups routed through getStringPref or
 * getBooleanPref honour stored values only while the override toggle is on, and booleans also need
 * force debug from CoreApplication; the other getters read stored values directly. Preference
 * handles are fetched on each call, so nothing is cached beyond the configuration reference.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.core.configuration.CoreApplication;

public class AppPreferences {

   private final AppConfiguration configuration;
   protected final Context context;

   public AppPreferences(Context context) {
      this.context = context;
      configuration = AppConfiguration.getInstance();
   }

   private SharedPreferences getIconPrefs() {
      return context.getSharedPreferences("iconSetPrefs", Context.MODE_PRIVATE);
   }

   private SharedPreferences getLoginPrefs() {
      return context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
   }

   /**
    * @return True if letter should use old implementation
    */
   public boolean usesOldPatientLetter() {
      // With no stored value, the old letter is used exactly when the configuration has the new
      // letter component disabled.
      return getPreferences()
            .getBoolean("prefUseOldPatientLetter", !configuration.isRapportMobileNewLetterCompEnabled());
   }

   /**
    * @return time for api timeout in ms
    */
   public int getApiTimeout() {
      String timeoutStr = getPreferences()
            .getString("core_pref_key_api_timeout", null);
      // A stored value is taken as already in ms, while the configuration fallback is multiplied
      // by 1000, so a configured "30" gives 30000. Either path throws NumberFormatException on
      // non-numeric text.
      if (null != timeoutStr) {
         return Integer.parseInt(timeoutStr);
      } else {
         return Integer.parseInt(configuration.getRapportMobileTimeoutInterval()) * 1000;
      }
   }

   /**
    * @return Web server URL to use for mobile
    */
   public String getBaseUrl() {
      return getStringPref("core_pref_key_baseUrl", configuration.getRapportServerUrl());
   }

   public String getAppContext() {
      return getStringPref("core_pref_key_app_context", configuration.getApplicationContext());
   }

   public int getMemoryCacheTimeout() {
      // Parsed on every call, so a stored non-numeric string makes parseInt throw here rather than
      // when it is saved.
      String timeout = getPreferences().getString("core_pref_memory_cache_timeout", "300000");
      return Integer.parseInt(timeout);
   }

   public String getDeviceType() {
      String deviceType;
      // Precedence from lowest to highest is the layout default, then a non-empty forced type from
      // configuration, then a non-empty stored value. A stored empty string falls back to the
      // computed type.
      if (CoreApplication.getInstance().isTabletLayout()) {
         deviceType = "android_362_642";
      } else {
         deviceType = "android_601_905";
      }
      String forceDeviceType = configuration.getForceDeviceType();
      if (forceDeviceType != null && !forceDeviceType.isEmpty()) {
         deviceType = forceDeviceType;
      }
      String storedDeviceType = getPreferences().getString("core_pref_key_device_type", deviceType);
      return !storedDeviceType.isEmpty() ? storedDeviceType : deviceType;
   }

   public String getBaseUrlSegment() {
      String url = getStringPref("core_pref_key_baseUrl", null);
      if (url == null) {
         return configuration.getTenant();
      } else {
         int index = url.lastIndexOf("/");
         return url.substring(index + 1);
      }
   }

   /**
    * @return True if component trace information should be shown
    */
   public boolean isComponentTraceEnabled() {
      return getPreferences().getBoolean("core_pref_key_component_trace", false);
   }

   /**
    * @return True if edit form submit content is shown
    */
   public boolean isEditFormSubmitContentShown() {
      return getPreferences().getBoolean("core_pref_key_show_editform_submit_content", false);
   }

   /**
    * @return True if recreate button is shown
    */
   public boolean isRecreateShown() {
      return getPreferences().getBoolean("core_pref_key_show_recreate", false);
   }

   /**
    * @return True if offline working is enabled
    */
   public boolean isOfflineWorkingEnabled() {
      return getBooleanPref("core_pref_key_use_offline_working", configuration.isRapportMobileOfflineWorkingEnabled());
   }

   /**
    * @return Debug cohort
    */
   public String getDebugCohort() {
      return getPreferences().getString("core_pref_key_debug_cohort", "");
   }

   /**
    * @return True if edit option is disabled
    */
   public boolean isEditOptionDisabled() {
      return getBooleanPref("core_pref_key_disable_edit_option", configuration.isEditOptionsDisabled());
   }

   /**
    * @return Network id for the web api
    */
   public String getNetworkId() {
      return getStringPref("core_pref_key_network_id", configuration.getRapportNetworkId());
   }

   /**
    * Gets number of offline login attempts since last login
    *
    * @return Number of offline login attempts
    */
   public int getOfflineLoginAttempts() {
      return getLoginPrefs().getInt("offlineLoginAttempts", 0);
   }

   protected String getStringPref(String key, String defaultValue) {
      // Stored strings count only while the override toggle is set; otherwise the caller's default
      // is returned even if a value is stored.
      if (isOverridePropertiesEnabled()) {
         return getPreferences().getString(key, defaultValue);
      } else {
         return defaultValue;
      }
   }

   protected boolean getBooleanPref(String key, boolean defaultValue) {
      // Booleans need both the override toggle and force debug; if either is off, the stored value
      // is ignored.
      if (isOverridePropertiesEnabled() && CoreApplication.getInstance().isForceDebug()) {
         return getPreferences().getBoolean(key, defaultValue);
      } else {
         return defaultValue;
      }
   }

   protected SharedPreferences getPreferences() {
      return PreferenceManager.getDefaultSharedPreferences(context);
   }

   /**
    * Method to allow forcing logging of all calls to webapi
    *
    * @return true if all calls should be logged
    */
   public boolean isApiLogForced() {
      return getPreferences().getBoolean("prefForceApiLog", configuration.isForceLogAllApi());
   }

   protected boolean isOverridePropertiesEnabled() {
      return getPreferences().getBoolean("core_pref_key_override_properties_file", false);
   }

   public boolean isDataSourceSerialised() {
      return getPreferences().getBoolean("SerialiseDataSourceDataOnWorkflow", configuration.isSerialiseDataSourceDataOnWorkflow());
   }

   public String getAbsoluteIconsFolderName() {
      return getIconPrefs().getString("absoluteIconsFolderName", null);
   }

   public String getIconFolderName() {
      return getIconPrefs().getString("iconFolderName", null);
   }

   /**
    * Both keys are written through one editor so they are applied together. apply updates memory
    * at once and writes to disk asynchronously.
    */
   public void saveIconFolder(String iconFolderName, String absolutePath) {
      SharedPreferences.Editor editor = getIconPrefs().edit();
      editor.putString("iconFolderName", iconFolderName);
      editor.putString("absoluteIconsFolderName", absolutePath);
      editor.apply();
   }

   public void saveOfflineLoginAttempts(int value) {
      SharedPreferences.Editor editor = getLoginPrefs().edit();
      editor.putInt("offlineLoginAttempts", value);
      editor.apply();
   }
}
