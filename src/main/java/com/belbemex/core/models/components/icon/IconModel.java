/*
 * Holds an icon component's settings on top of the shared ComponentData fields, with Jackson
 * filling them from capitalised JSON keys. Visibility rules can be given either as a ready list or
 * as JSON text, which the String overload of setVisibilityRules parses into VisibilityRule objects
 * through JsonUtils.
 */
package com.belbemex.core.models.components.icon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

@Deprecated
public class IconModel extends ComponentData {

    @JsonProperty("IconName")
    private String iconName;
    /**
     * A plain int, so a missing StretchType key leaves it at 0.
     */
    @JsonProperty("StretchType")
    private int stretchType;
    @JsonProperty("VisibilityRules")
    private List<VisibilityRule> visibilityRules;

    public IconModel() {

    }

    public String getIconName() {
        return iconName;
    }

    public int getStretchType() {
        return stretchType;
    }

    public List<VisibilityRule> getVisibilityRules() {
        return visibilityRules;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setStretchType(int stretchType) {
        this.stretchType = stretchType;
    }

    public void setVisibilityRules(List<VisibilityRule> visibilityRules) {
        this.visibilityRules = visibilityRules;
    }

    /**
     * Lets subclasses build the model from an existing ComponentData through the superclass
     * constructor.
     */
    protected IconModel(ComponentData componentData) {
        super(componentData);
    }

    public void setVisibilityRules(String visibilityRulesJson) {
        // Null text leaves the current list untouched instead of clearing it; any other text
        // replaces the whole list.
        if (visibilityRulesJson != null) {
            visibilityRules = JsonUtils.fromJsonList(visibilityRulesJson, VisibilityRule.class);
        }
    }
}
