/*
 * Holds the app's configuration as one lazily created singleton: CoreApplication stores the parsed
 * ConfigurableParameter with setParameters, and the getters read its fields, turning flag text
 * into booleans, colour text into colour ints and number text into ints. Flags read in two ways:
 * some are on only for "1" or "true", others are on unless "0", so a missing value turns the first
 * kind off and the second kind on. Each getter that reads the parameters throws
 * NullPointerException before setParameters has run, and those reading braavos also throw when
 * that nested object is null. Layout names and version sit beside the parameters and are set on
 * their own.
 */
package com.belbemex.core.configuration;

import android.graphics.Color;

import com.belbemex.core.helpers.ValueParser;
import com.belbemex.jsonio.ConfigurableParameter;

import java.util.List;

public class AppConfiguration {

    private List<String> layoutNames;
    /**
     * Stays 0, like layoutNames stays null, until its setter runs; nothing here derives either
     * from the parameters.
     */
    private int layoutVersion;
    protected AppConfiguration() {
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialisation runs once, so concurrent first calls get the same object.
     */
    private static class InstanceHolder {
        static final AppConfiguration INSTANCE = new AppConfiguration();
    }
    public static AppConfiguration getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private ConfigurableParameter parameters;


    public int getNavDrawerHeaderColour() {
        return ValueParser.parseColor(this.getParameters().navDrawerHeaderBackgroundColour);
    }
    public String getNhsRedirectUrl() {
        String url = this.getParameters().nhsRedirectUrl;
        if (url == null || url.trim().isEmpty()) {
            return CoreApplication.getInstance().getPackageName() + "://nhslogin";
        } else {
            return url;
        }
    }
    public String getProviderLogoBarColour() {
        return this.getParameters().providerLogoBarColour;
    }
    public String getRapportNetworkId() {
        return this.getParameters().braavos.rapportNetworkID;
    }
    /**
     * Joins base and tenant with one slash: base "srv/api" and tenant "t1/" give "srv/api/t1", as
     * do base "srv/api/" and tenant "t1".
     */
    public String getRapportServerUrl() {
        String url = this.getParameters().braavos.rapportServerBaseURL;
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url + getTenant();
    }
    /**
     * Removes one trailing slash only, so "t1//" becomes "t1/".
     */
    public String getTenant() {
        String tenant = this.getParameters().braavos.tenant;
        if (tenant.endsWith("/")) {
            return tenant.substring(0, tenant.length() - 1);
        } else {
            return tenant;
        }
    }

    public String getRapportMobileTimeoutInterval() {
        return this.getParameters().braavos.rapportMobileTimeoutInterval;
    }
    public int getLayoutVersion() {
        return layoutVersion;
    }
    public List<String> getLayoutNames() {
        return this.layoutNames;
    }
    public String getStatusBarColour() {
        return this.getParameters().statusBarColour;
    }
    public String getStatusBarColourOffline() {
        return this.getParameters().statusBarColourOffline;
    }
    /**
     * True only for exactly "1"; null or any other text gives false.
     */
    public boolean isRapportMobileUseLocalIdentifierFirst() {
        return "1".equalsIgnoreCase(this.getParameters().braavos.rapportMobileUseLocalIdentifierFirst);
    }
    public boolean isEditOptionsDisabled() {
        return "1".equals(getParameters().DisableEditOptions);
    }
    /**
     * On unless the value is exactly "0", so a null or missing setting enables it.
     */
    public boolean isRapportMobileNewLetterCompEnabled() {
        return !"0".equals(this.getParameters().RapportMobileNewLetterCompEnabled);
    }
    public boolean isSerialiseDataSourceDataOnWorkflow() {
        return "1".equals(this.getParameters().SerialiseDataSourceDataOnWorkflow);
    }

    public void setParameters(ConfigurableParameter parameters) {
        this.parameters = parameters;
    }

    public void setLayoutVersion(int layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    public void setLayoutNames(List<String> layoutNames) {
        this.layoutNames = layoutNames;
    }

    public boolean isRapportMobilePatientAlertsEnabled() {
        return "1".equalsIgnoreCase(this.getParameters().braavos.rapportMobilePatientAlertsEnabled);
    }

    /**
     * When parseColorOrNull gives null the background is white rather than an error.
     */
    public int getAppBackgroundColour() {
        Integer colour = ValueParser.parseColorOrNull(this.getParameters().AppBackgroundColour);
        if(colour == null){
            return Color.WHITE;
        } else{
            return colour;
        }
    }
    public String getActionBarBackground() {
        return this.getParameters().actionBarBackground;
    }
    public String getActionBarBackgroundOffline() {
        return this.getParameters().actionBarBackgroundOffline;
    }
    public String getActionBarTextColour() {
        return this.getParameters().actionBarTextColour;
    }
    public String getApplicationContext() {
        return this.getParameters().braavos.applicationContext;
    }
    /**
     * "true" in any letter case, such as "TRUE", enables it; "1" does not, unlike the numeric
     * flags above.
     */
    public boolean isForceAllowLog(){
        return "true".equalsIgnoreCase(this.getParameters().forceAllowLog);
    }
    public String getForceDeviceType(){
        return this.getParameters().forceDeviceType;
    }
    public boolean isForceLogAllApi(){
        return "true".equalsIgnoreCase(this.getParameters().forceLogAllApi);
    }
    /**
     * Same default-on rule: only "0" turns offline working off, and null leaves it on.
     */
    public boolean isRapportMobileOfflineWorkingEnabled()  {
        return !"0".equalsIgnoreCase(this.getParameters().braavos.rapportMobileOfflineWorkingEnabled);
    }

    public ConfigurableParameter getParameters() {
        return this.parameters;
    }


    /**
     * Fixed key names, not read from the parameters.
     */
    public String getHubDetailLayoutsKey() {return "hubDetailLayouts"; }
    public String getHubEditLayoutsKey() { return "hubEditLayouts"; }
    /**
     * Package-private; a null or non-numeric value falls back to 600 seconds, so "90" gives 90 but
     * "90s" or null gives 600.
     */
    long getInactivityTimeoutSeconds() {
        try {
            return Long.parseLong(this.getParameters().inactivityTimeoutSecond);
        } catch (NumberFormatException ex) {
            return 600L;
        }
    }
    public String getRapportMobileLocalIdentifierDisplayName() {
        return this.getParameters().braavos.rapportMobileLocalIdentifierDisplayName;
    }
    public int getLoginBackgroundColour() {
        return ValueParser.parseColor(this.getParameters().loginBackgroundColour);
    }
    public String getLoginBackgroundPosition() {
        return this.getParameters().loginBackgroundPosition;
    }
    public int getLoginButtonBackgroundColour() {
        return ValueParser.parseColor(this.getParameters().braavos.loginButtonBackgroundColour);
    }
    public int getLoginButtonTextColour() {
        Integer colour = ValueParser.parseColorOrNull(this.getParameters().loginButtonTextColour);
        if(colour == null){
            return Color.WHITE;
        } else{
            return colour;
        }
    }

    /**
     * The logo margins and position all pass 0 as the default to parseIntOrDefault.
     */
    public int getLoginScreenLogoBottomMargin() {
        return ValueParser.parseIntOrDefault(this.getParameters().loginScreenLogoBottomMargin, 0);
    }

    public int getLoginScreenLogoLeftMargin() {
        return ValueParser.parseIntOrDefault(this.getParameters().loginScreenLogoLeftMargin, 0);
    }

    public int getLoginScreenLogoPosition() {
        return ValueParser.parseIntOrDefault(this.getParameters().loginScreenLogoPosition, 0);
    }

    public int getLoginScreenLogoRightMargin() {
        return ValueParser.parseIntOrDefault(this.getParameters().loginScreenLogoRightMargin, 0);
    }

    public int getLoginScreenLogoTopMargin() {
        return ValueParser.parseIntOrDefault(this.getParameters().loginScreenLogoTopMargin, 0);
    }

    public String getRapportMobileNationalIdentifierDisplayName() {
        return this.getParameters().braavos.rapportMobileNationalIdentifierDisplayName;
    }

    public String getHubLayoutsKey() {
        return "hubLayouts";
    }

    /**
     * Fixed at 2; CoreApplication.onCreate passes it to removeExpiredAccounts on each start.
     */
    public int getDefaultLayoutVersion() {
        return 2;
    }

}
