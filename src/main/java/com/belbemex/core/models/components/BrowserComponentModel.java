/*
 * Extends ComponentData with one string, bound to the JSON key UrlFormat.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class BrowserComponentModel extends ComponentData
{
    @JsonProperty("UrlFormat")
    private String UrlFormat;

    public String getUrlFormat() {
        return UrlFormat;
    }

    public void setUrlFormat(String urlFormat) {
        UrlFormat = urlFormat;
    }

    /**
     * Declared explicitly because the protected copy constructor removes the implicit no-argument
     * constructor that Jackson's default bean binding needs.
     */
    public BrowserComponentModel() {}

    protected BrowserComponentModel(ComponentData source) {
        super(source);
    }
}
