package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A replacement scenario of a hub layout. Nothing reads its fields, so whatever keys the server
 * sends are accepted and dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HubLayoutRedirection {
}
