package com.belbemex.core.communication.api.portal;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * HealthServiceLink extended with additional data about the health service.
 */
public class HealthServiceInfo extends HealthServiceLink {

    @JsonProperty("Name")
    public String name;

}
