/*
 * Holds configuration read from JSON by Jackson. Each public field binds to the key named in its
 * @JsonProperty, so the Java name may differ from the key; for example, actionBarBackground reads
 * "ActionBarBackground". Apart from the nested object and one Integer count, every value is a raw
 * String, including flags, colours, margins, URLs and timeouts, so callers must parse them. A key
 * missing from the JSON leaves its field null.
 */
package com.belbemex.jsonio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurableParameter
{
    @JsonProperty("ActionBarBackground")
    public String actionBarBackground;

    /**
     * The key starts lowercase, unlike its neighbour. Jackson matches keys by exact case, so the
     * JSON must use "actionBarBackgroundOffline".
     */
    @JsonProperty("actionBarBackgroundOffline")
    public String actionBarBackgroundOffline;

    @JsonProperty("ActionBarTextColour")
    public String actionBarTextColour;

    @JsonProperty("LoginButtonTextColour")
    public String loginButtonTextColour;

    @JsonProperty("LoginBackgroundColour")
    public String loginBackgroundColour;

    @JsonProperty("LoginScreenLogoPosition")
    public String loginScreenLogoPosition;

    /* logo image on login screen can be anchored to specified margin */
    @JsonProperty("LoginScreenLogoTopMargin")
    public String loginScreenLogoTopMargin;
    @JsonProperty("LoginScreenLogoBottomMargin")
    public String loginScreenLogoBottomMargin;
    @JsonProperty("LoginScreenLogoLeftMargin")
    public String loginScreenLogoLeftMargin;
    @JsonProperty("LoginScreenLogoRightMargin")
    public String loginScreenLogoRightMargin;

    @JsonProperty("NhsRedirectUrl")
    public String nhsRedirectUrl;

    @JsonProperty("LoginBackgroundPosition")
    public String loginBackgroundPosition;

    @JsonProperty("ProviderLogoBarColour")
    public String providerLogoBarColour;

    @JsonProperty("StatusBarColour")
    public String statusBarColour;

    /**
     * Lowercase key, matched exactly like the other offline colour.
     */
    @JsonProperty("statusBarColourOffline")
    public String statusBarColourOffline;

    @JsonProperty("EpilepsyLogActivityUrl")
    public String epilepsyLogActivityUrl;

    @JsonProperty("EpilepsyLogActivityApiKey")
    public String epilepsyLogActivityApiKey;

    /**
     * These three force keys are lowercase in the JSON, and their values are strings, not
     * booleans.
     */
    @JsonProperty("forceDeviceType")
    public String forceDeviceType;

    @JsonProperty("forceLogAllApi")
    public String forceLogAllApi;

    @JsonProperty("forceAllowLog")
    public String forceAllowLog;

    /**
     * The capitalised Java name does not affect binding; the annotation's key is used.
     */
    @JsonProperty("RapportMobileNewLetterCompEnabled")
    public String RapportMobileNewLetterCompEnabled;

    @JsonProperty("NewOAuthEnabled")
    public String newOAuthEnabled;

    @JsonProperty("NewOAuthResetMessage")
    public String newOAuthResetMessage;

    @JsonProperty("RapportMobileCommPrefEnabled")
    public String rapportMobileCommPrefEnabled;

    @JsonProperty("SerialiseDataSourceDataOnWorkflow")
    public String SerialiseDataSourceDataOnWorkflow;

    /**
     * Both durations arrive as strings of seconds and must be parsed before use.
     */
    @JsonProperty("lockExpirySecond")
    public String lockExpirySecond;

    @JsonProperty("inactivityTimeoutSecond")
    public String inactivityTimeoutSecond;

    @JsonProperty("NavDrawerHeaderBackgroundColour")
    public String navDrawerHeaderBackgroundColour;

    @JsonProperty("rapportEditableFormLauncherEnable")
    public String rapportEditableFormLauncherEnable;

    @JsonProperty("rapportEditableFormLauncherLabels")
    public String rapportEditableFormLauncherLabels;

    @JsonProperty("UseBiometric")
    public String useBiometric;

    @JsonProperty("RapportAADB2CClientId")
    public String rapportAADB2CClientId;
    @JsonProperty("RapportAADB2CLogin")
    public String rapportAADB2CLogin;
    @JsonProperty("RapportAADB2CRedirectUri")
    public String rapportAADB2CRedirectUri;
    @JsonProperty("RapportAADB2CSignInPolicyId")
    public String rapportAADB2CSignInPolicyId;
    @JsonProperty("RapportAADB2CTenant")
    public String rapportAADB2CTenant;
    @JsonProperty("DisableEditOptions")
    public String DisableEditOptions;
    @JsonProperty("AppBackgroundColour")
    public String AppBackgroundColour;
    
    @JsonProperty("PatientPortalTermsAndConditionsUrl")
    public String PatientPortalTermsAndConditionsUrl;
    
    @JsonProperty("PatientPortalPrivacyPolicyUrl")
	public String PatientPortalPrivacyPolicyUrl;
    
    @JsonProperty("PatientPortalUseDefaultTermsAndConditions")
	public String PatientPortalUseDefaultTermsAndConditions;

    @JsonProperty("DisableGetPatientByProviderName")
    public String DisableGetPatientByProviderName;

    /**
     * Starts as an empty instance, so it is non-null when "Braavos" is absent. A JSON null under
     * that key would replace it with null.
     */
    @JsonProperty("Braavos")
    public ConfigurableBraavos braavos = new ConfigurableBraavos();

    /**
     * Nested settings read from the object under the "Braavos" key, bound by the same exact-key
     * rule as the outer class.
     */
    public static class ConfigurableBraavos
    {
        @JsonProperty("RapportServerBaseURL")
        public String rapportServerBaseURL;

        /** the active directory authentication login url  */
        @JsonProperty("RapportADAuthURL")
        public String rapportADAuthURL;

        /** the active directory authentication domain. */
        @JsonProperty("RapportADAuthRealm")
        public String rapportADAuthRealm;

        @JsonProperty("RapportMobileUseSecurityProxy")
        public String rapportMobileUseSecurityProxy;

        @JsonProperty("RapportMobilePatientAlertsEnabled")
        public String rapportMobilePatientAlertsEnabled;

        @JsonProperty("RapportMobilePatientSearchEnabled")
        public String rapportMobilePatientSearchEnabled;

        @JsonProperty("RapportMobileLinkedPatientsEnabled")
        public String rapportMobileLinkedPatientsEnabled;

        @Deprecated
        @JsonProperty("RapportMobileLinkedRecordsEnabled")
        public String rapportMobileLinkedRecordsEnabled;

        @JsonProperty("RapportMobileWorklistEnabled")
        public String rapportMobileWorklistEnabled;

        /** Override the default name for the local identifier field. */
        @JsonProperty("RapportMobileLocalIdentifierDisplayName")
        public String rapportMobileLocalIdentifierDisplayName;

        /** Override the default name for the national identifier field. */
        @JsonProperty("RapportMobileNationalIdentifierDisplayName")
        public String rapportMobileNationalIdentifierDisplayName;

        /** Set this flag if local identifier should be the default option when both local and national identifiers are used. */
        @JsonProperty("RapportMobileUseLocalIdentifierFirst")
        public String rapportMobileUseLocalIdentifierFirst;

        @JsonProperty("RapportNetworkID")
        public String rapportNetworkID;

        @JsonProperty("RapportMobileTimeoutInterval")
        public String rapportMobileTimeoutInterval;

        /** Enables offline mode */
        @JsonProperty("RapportMobileOfflineWorkingEnabled")
        public String rapportMobileOfflineWorkingEnabled;

        /**
         * The only non-String scalar here. A missing key leaves it null, so unboxing it to int
         * without a check throws NullPointerException.
         */
        @JsonProperty("RapportMobileOfflineLoginAttemptCount")
        public Integer RapportMobileOfflineLoginAttemptCount;

        @JsonProperty("RapportMobileUsePatientConsentModel")
        public String rapportMobileUsePatientConsentModel;

        /**
         * The key is all capitals and must appear exactly as "TENANT".
         */
        @JsonProperty("TENANT")
        public String tenant;

        @JsonProperty("ApplicationContext")
        public String applicationContext;

        @JsonProperty("RapportMobileAuthType")
        public String rapportMobileAuthType;

        @JsonProperty("LoginButtonBackgroundColour")
        public String loginButtonBackgroundColour;
    }
}
