package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of a patient's additional information. Nothing reads its fields, so whatever keys
 * the server sends are accepted and dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientMetadata {
}
