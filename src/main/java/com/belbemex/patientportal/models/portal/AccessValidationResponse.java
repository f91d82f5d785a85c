/*
 * Holds the access-validation reply: a validity flag, a list of errors, the patient and that
 * patient's contexts. Each is bound to a capitalised JSON name on both the field and its
 * accessors. validateAccess reads only the flag, the patient and the contexts.
 */
package com.belbemex.patientportal.models.portal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientContexts;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.ArrayList;
import java.util.List;

public class AccessValidationResponse {

	/**
	 * Starts as an empty list, so getErrors is non-null unless setErrors is given null.
	 */
	@JsonProperty("Errors")
	private List<Error> errors = new ArrayList<Error>();

	/**
	 * A primitive boolean, so it stays false when the JSON omits "IsValid", and validateAccess
	 * then treats access as invalid.
	 */
	@JsonProperty("IsValid")
	private boolean isValid;

	@JsonProperty("Patient")
	private PatientSearchResult patient;

	@JsonProperty("PatientContexts")
	private PatientContexts patientContexts;

	@JsonProperty("Errors")
	public List<Error> getErrors() {
		return errors;
	}

	@JsonProperty("IsValid")
	public boolean getIsValid() {
		return isValid;
	}

	@JsonProperty("Patient")
	public PatientSearchResult getPatient() {
		return patient;
	}

	@JsonProperty("PatientContexts")
	public PatientContexts getPatientContexts() {
		return patientContexts;
	}

	@JsonProperty("Errors")
	public void setErrors(List<Error> errors) {
		this.errors = errors;
	}

	@JsonProperty("IsValid")
	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	@JsonProperty("Patient")
	public void setPatient(PatientSearchResult patient) {
		this.patient = patient;
	}

	@JsonProperty("PatientContexts")
	public void setPatientContexts(PatientContexts patientContexts) {
		this.patientContexts = patientContexts;
	}
}
