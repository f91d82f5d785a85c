package com.belbemex.core.models.letters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A letter's file as Letter/GetLetterContent returns it; the base64 content arrives as bytes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseAttachment {
    @JsonProperty("Content")
    private byte[] content;

    public byte[] getContent() {
        return content;
    }
}
