/*
 * Restriction flags and message that patient record types expose.
 */
package com.belbemex.core.models.patient;

public interface BasePatientRecord {
    boolean isRestrictedDemographics();

    boolean isRestrictedRecord();

    String getRestrictionMessage();
}
