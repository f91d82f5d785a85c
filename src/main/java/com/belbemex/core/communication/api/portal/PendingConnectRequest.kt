/*
 * Describes one pending connect request as Jackson reads or writes it, with each JSON key named in
 * PascalCase by its annotation and mapped to a camelCase property. The top-level class holds the
 * request, and its nested classes hold the contact preferences, the identity verifier and each
 * linked service.
 */
package com.belbemex.core.communication.api.portal

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable and has no default, so Jackson fills any absent or null key with
 * null. All timestamps stay as raw strings and are never parsed here.
 */
data class PendingConnectRequest(
	@JsonProperty("AccountType") val accountType: String?,
	@JsonProperty("AuthorisedDateTime") val authorisedDateTime: String?,
	@JsonProperty("Code") val code: String?,
	@JsonProperty("ContactPreferences") val contactPreferences: ContactPreferences?,
	@JsonProperty("ContextId") val contextId: String?,
	@JsonProperty("ContextProvider") val contextProvider: String?,
	@JsonProperty("Deleted") val deleted: Boolean?,
	@JsonProperty("EmailAddress") val emailAddress: String?,
	@JsonProperty("Etag") val etag: String?,
	@JsonProperty("ExternalReferenceId") val externalReferenceId: String?,
	@JsonProperty("Forename") val forename: String?,
	@JsonProperty("Id") val id: String?,
	@JsonProperty("IdentityProofAdditionalInformation") val identityProofAdditionalInformation: String?,
	@JsonProperty("IdentityProofDescription") val identityProofDescription: String?,
	@JsonProperty("IdentityProofDocumentId") val identityProofDocumentId: String?,
	@JsonProperty("IdentityVerificationMethod") val identityVerificationMethod: Int?,
	@JsonProperty("IdentityVerifier") val identityVerifier: IdentityVerifier?,
	@JsonProperty("IsAuthorised") val isAuthorised: Boolean?,
	@JsonProperty("IsNewObject") val isNewObject: Boolean?,
	@JsonProperty("IsVerified") val isVerified: Boolean?,
	@JsonProperty("LastUpdated") val lastUpdated: String?,
	@JsonProperty("LastUpdatedBy") val lastUpdatedBy: String?,
	@JsonProperty("LinkedServices") val linkedServices: List<LinkedService?>?,
	@JsonProperty("MobileNumber") val mobileNumber: String?,
	@JsonProperty("PatientName") val patientName: String?,
	@JsonProperty("RequestDateTime") val requestDateTime: String?,
	@JsonProperty("RevisionNumber") val revisionNumber: Int?,
	@JsonProperty("Surname") val surname: String?,
	@JsonProperty("Title") val title: String?,
	@JsonProperty("VerificationCode") val verificationCode: String?,
	@JsonProperty("VerificationDateTime") val verificationDateTime: String?
) {
	// Each flag is nullable, so a missing flag cannot be told apart from a flag sent as null.
	data class ContactPreferences(
		@JsonProperty("Email") val email: Boolean?,
		@JsonProperty("Sms") val sms: Boolean?,
	)

	data class IdentityVerifier(
		@JsonProperty("VerifierName") val verifierName: String?,
		@JsonProperty("VerifierRole") val verifierRole: String?
	)

	// Both the list of linked services and each entry in it may be null, and each value in the
	// properties map may also be null.
	data class LinkedService(
		@JsonProperty("Created") val created: String?,
		@JsonProperty("HealthServiceId") val healthServiceId: String?,
		@JsonProperty("HealthServiceLogo") val healthServiceLogo: String?,
		@JsonProperty("Id") val id: String?,
		@JsonProperty("Properties") val properties: Map<String, String?>?
	)
}
