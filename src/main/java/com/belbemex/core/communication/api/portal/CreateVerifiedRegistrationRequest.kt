/*
 * Describes the body for a verified registration: contact preferences, identity proof details, who
 * verified the identity, the patient's own details and a numeric verification method, each named
 * for JSON by Jackson.
 */
package com.belbemex.core.communication.api.portal

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.patient.PatientContexts

/**
 * Only the contact preferences, verifier, patient details and verification method are required;
 * the three identity-proof fields may be null.
 */
data class CreateVerifiedRegistrationRequest(
        @JsonProperty("ContactPreferences") val contactPreferences: ContactPreferences,
        @JsonProperty("IdentityProof") val identityProof: GetRegistrationViewData.IdentityProof?,
        @JsonProperty("IdentityProofAdditionalInformation") val identityProofAdditionalInformation: String?,
        @JsonProperty("IdentityProofDocumentId") val identityProofDocumentId: String?,
        @JsonProperty("IdentityVerifier") val identityVerifier: IdentityVerifier,
        @JsonProperty("PatientCodeRequest") val patientCodeRequest: PatientCodeRequest,
        @JsonProperty("VerificationMethod") val verificationMethod: Int) {

    /**
     * Each channel is a nullable Boolean, so a preference can be left unset instead of being
     * forced to true or false.
     */
    data class ContactPreferences(
            @JsonProperty("Email") val email: Boolean?,
            @JsonProperty("Sms") val sms: Boolean?)

    /**
     * Inside this class, the plain name PatientCodeRequest refers to this nested type, not to any
     * package-level class of that name.
     */
    data class PatientCodeRequest(
            @JsonProperty("EmailAddress") val emailAddress: String?,
            @JsonProperty("Forename") val forename: String?,
            @JsonProperty("MobileNumber") val mobileNumber: String?,
            @JsonProperty("PatientContexts") val patientContexts: PatientContexts,
            @JsonProperty("Surname") val surname: String?,
            @JsonProperty("Title") val title: String?)

    /**
     * Both name and role may be null.
     */
    data class IdentityVerifier(
            @JsonProperty("VerifierName") val verifierName: String?,
            @JsonProperty("VerifierRole") val verifierRole: String?)
}
