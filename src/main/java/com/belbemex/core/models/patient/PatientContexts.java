/*
 * Jackson-mapped set of a patient's external contexts, with an auth token, signature, links id and
 * partial-record flag. getExternalContexts reads a debug cohort from app preferences on every
 * call. When one is set, it adds that cohort to one of the stored contexts before returning the
 * list, so reading the list can change it.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.ui.CoreTileActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;

public class PatientContexts {

    @JsonProperty("ContextIdAuthToken")
    private String contextIdAuthToken;

    @JsonProperty("ExternalContexts")
    private List<ExternalContext> externalContexts;

    /**
     * A primitive boolean, so a missing IsPartialRecord property reads as false.
     */
    @JsonProperty("IsPartialRecord")
    private boolean isPartialRecord;

    @JsonProperty("PatientLinksId")
    private String patientLinksId;

    @JsonProperty("RapportId")
    private String rapportId;

    @JsonProperty("Signature")
    private String signature;

    /**
     * Chooses the last context in list order whose cohort list is non-empty, or else the first
     * context. It creates an empty cohort list if needed and adds the cohort only if it is absent.
     * For example, with contexts A (cohorts []), B (["x"]) and C (null), it chooses B and adds
     * "dbg" to get ["x","dbg"]. A null or empty list only logs an error.
     */
    private static void addCustomCohort(List<ExternalContext> context, String customCohort) {

        if ((context != null) && !context.isEmpty()) {
            ExternalContext patientContext = null;
            for (ExternalContext ec : context) {
                if ((ec.getCohorts() != null) && !ec.getCohorts().isEmpty()) {
                    patientContext = ec;
                }
            }
            if (patientContext == null) {
                patientContext = context.get(0);
            }
            List<String> cohorts = patientContext.getCohorts();
            // A null cohort list is replaced with a new list attached to the context, so the
            // addition below is kept.
            if (cohorts == null) {
                cohorts = new ArrayList<>();
                patientContext.setCohorts(cohorts);
            }
            // This containment check keeps repeated getter calls from adding the same cohort
            // again.
            if (!cohorts.contains(customCohort)) {
                cohorts.add(customCohort);
            }
        } else {
            LogUtil.error(CoreTileActivity.class, "addCustomCohort: external context not found, cannot add cohort");
        }

    }

    public String getContextIdAuthToken() {
        return contextIdAuthToken;
    }

    /**
     * A fresh AppPreferences is built from the application context on each call. A null, empty or
     * all-whitespace debug cohort leaves the list untouched; otherwise the returned list is the
     * stored one, changed in place.
     */
    public List<ExternalContext> getExternalContexts() {
        AppPreferences appPreferences = new AppPreferences(CoreApplication.getAppContext());
        String debugCohort = appPreferences.getDebugCohort();
        if ((debugCohort != null) && (!debugCohort.trim().isEmpty())) {
            LogUtil.warn(CoreTileActivity.class, "loadPortalModels: debug cohort will be used: " + debugCohort);
            addCustomCohort(externalContexts, debugCohort);
        }
        return externalContexts;
    }

    public String getPatientLinksId() {
        return patientLinksId;
    }

    public String getRapportId() {
        return rapportId;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isPartialRecord() {
        return isPartialRecord;
    }

    public void setContextIdAuthToken(String key) {
        this.contextIdAuthToken = key;
    }

    public void setExternalContexts(List<ExternalContext> externalContexts) {
        this.externalContexts = externalContexts;
    }

    public void setPartialRecord(boolean partialRecord) {
        isPartialRecord = partialRecord;
    }

    public void setPatientLinksId(String value) {
        this.patientLinksId = value;
    }

    public void setRapportId(String rapportId) {
        this.rapportId = rapportId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }


}
