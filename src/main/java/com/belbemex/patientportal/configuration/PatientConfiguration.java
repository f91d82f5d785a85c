/*
 * Exposes the patient-portal settings as a singleton of typed getters over the fields of
 * ConfigurableParameter. Flag getters compare string values with "1", and the URL getters turn an
 * empty value into null. getParameters reads from AppConfiguration.getInstance() rather than from
 * this object, so every getter sees that shared parameter set.
 */
package com.belbemex.patientportal.configuration;

import com.belbemex.core.configuration.AppConfiguration;
import com.belbemex.jsonio.ConfigurableParameter;

public class PatientConfiguration extends AppConfiguration {

    private PatientConfiguration() {
    }

    public static PatientConfiguration getPatientInstance() {
        // The holder class creates the instance on first access, and JVM class initialisation
        // makes that happen once.
        return InstanceHolder.instance;
    }

    @Override
    public ConfigurableParameter getParameters() {
        return getInstance().getParameters();
    }

    public boolean isBiometricEnabled() {
        String enabled = getParameters().useBiometric;
        // Unlike the other flags this defaults to on: null or "1" gives true, and "0" gives false.
        return enabled == null || "1".equals(enabled);
    }
    public String getEpilepsyLogActivityApiKey() { return getParameters().epilepsyLogActivityApiKey; }
    public String getEpilepsyLogActivityUrl() { return getParameters().epilepsyLogActivityUrl; }
    /**
     * Only exactly "1" enables the feature; null or any other value gives false.
     */
    public boolean isNewOAuthEnabled() { return "1".equals(getParameters().newOAuthEnabled); }
    public String getNewOAuthResetMessage() { return getParameters().newOAuthResetMessage; }
    public String getNhsRedirectUri() { return getParameters().nhsRedirectUrl; }
    /**
     * Returns null for an empty value as well as for a missing one, and returns any non-empty
     * value unchanged.
     */
    public String getPrivacyPolicyUrl() { return getParameters().PatientPortalPrivacyPolicyUrl != null && getParameters().PatientPortalPrivacyPolicyUrl.isEmpty() ? null : getParameters().PatientPortalPrivacyPolicyUrl; }
    public String getTermsAndConditionsUrl() { return getParameters().PatientPortalTermsAndConditionsUrl != null && getParameters().PatientPortalTermsAndConditionsUrl.isEmpty() ? null : getParameters().PatientPortalTermsAndConditionsUrl; }
    public boolean isDefaultTermsAndConditions() { return "1".equals(getParameters().PatientPortalUseDefaultTermsAndConditions); }
    public String getAadb2cTenant() {
        return getParameters().rapportAADB2CTenant;
    }
    public String getAadb2cSignInPolicyId() {
        return getParameters().rapportAADB2CSignInPolicyId;
    }
    public String getAadb2cClientId() {
        return getParameters().rapportAADB2CClientId;
    }
    public String getAadb2cRedirectUri() {
        return getParameters().rapportAADB2CRedirectUri;
    }
    public boolean isMobileCommPrefEnabled() {
        return "1".equals(getParameters().rapportMobileCommPrefEnabled);
    }

    private static class InstanceHolder {
        final static PatientConfiguration instance = new PatientConfiguration();
    }

}
