package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Used to wrap request/response data of Health Service information to be shared
 */
public class HealthServiceLink {
    @JsonProperty("Id")
    public String id;

    @JsonProperty("Properties")
    public HashMap<String, String> properties = new HashMap<>();

}
