/*
 * Mutable holder for one registration's answers, shared by the wizard screens and read field by
 * field when submitting.
 */
package com.belbemex.patientportal.epilepsynet.registration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

public class RegistrationData {
	public String firstName;

	public String initials;

	public String yearOfBirth;

	public Integer seizureCount;

	public String diagnosis;

	public ArrayList<String> medications;

	public ArrayList<com.belbemex.patientportal.epilepsynet.registration.RegistrationData.Answer> answers = new ArrayList<>();

	public HashSet<String> symptoms = new HashSet<>();

	/**
	 * Each instance gets a new random id with a fixed prefix, which becomes the HubData id when
	 * submission has to create a new record.
	 */
	@JsonProperty
	public String uuid = ("hubdatas/" + UUID.randomUUID().toString());

	public static class Answer {
		public String question;
		public String answer;
	}
}
