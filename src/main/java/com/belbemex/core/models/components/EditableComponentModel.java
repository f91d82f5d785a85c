/*
 * Base for components that take user input. It holds a default value, mandatory flags with their
 * message, and validation rules decoded from JSON text. The mandatory flag is parsed from text
 * through ValueParser, while the document-level mandatory flag is set from a boolean.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;
import java.util.Set;

public class EditableComponentModel extends ComponentData {

	@JsonProperty("DefaultValue") private String defaultValue;
	@JsonProperty("HubComponentValidationRules") private List<HubComponentValidationRules> hubComponentValidationRules;
	@JsonProperty("IsMandatory") private boolean isMandatory;
	@JsonProperty("IsMandatoryForDocument") private boolean isMandatoryForDocument;
	@JsonProperty("MandatoryMessage") private String mandatoryMessage;

	public EditableComponentModel() {
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public List<HubComponentValidationRules> getHubComponentValidationRules() {
		return hubComponentValidationRules;
	}

	public String getMandatoryMessage() {
		return mandatoryMessage;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public boolean isMandatoryForDocument() {
		return isMandatoryForDocument;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setHubComponentValidationRules(String value) {
		// Decodes a JSON list of rules from the text and replaces the whole list.
		this.hubComponentValidationRules = JsonUtils.fromJsonList(value, HubComponentValidationRules.class);
	}

	public void setIsMandatory(String value) {
		this.isMandatory = ValueParser.parseBoolean(value);
	}

	public void setMandatoryForDocument(boolean isMandatoryForDocument) {
		this.isMandatoryForDocument = isMandatoryForDocument;
	}

	public void setMandatoryMessage(String mandatoryMessage) {
		this.mandatoryMessage = mandatoryMessage;
	}

	protected EditableComponentModel(ComponentData dataObj) {
		super(dataObj);
	}

	/**
	 * Returns null unless a subclass overrides it, so callers must handle a null set as well as a
	 * populated one.
	 */
	public Set<String> getValuePropertyNames() {
		return null;
	}
}
