/*
 * Holds one validation error from the access-validation reply: a message and the name of the
 * property it concerns. In this package, the simple name Error refers to this class rather than
 * java.lang.Error.
 */
package com.belbemex.patientportal.models.portal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Error {

	@JsonProperty("Message")
	private String Message;

	@JsonProperty("Property")
	private String Property;

	@JsonProperty("Message")
	public String getMessage() {
		return Message;
	}

	@JsonProperty("Property")
	public String getProperty() {
		return Property;
	}

	@JsonProperty("Message")
	public void setMessage(String message) {
		Message = message;
	}

	@JsonProperty("Property")
	public void setProperty(String property) {
		Property = property;
	}
}
