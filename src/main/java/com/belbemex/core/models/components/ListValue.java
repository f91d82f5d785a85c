/*
 * A list entry pairing a string value with a string-to-string metadata map, both public fields
 * mapped to JSON keys.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class ListValue
{
	public ListValue() {}
	public ListValue(String value, Map<String, String> metadata)
	{
		this.value = value;
		this.metadata = metadata;
	}
	@JsonProperty("Value")
	public String value;

	@JsonProperty("Metadata")
	public Map<String, String> metadata;
}
