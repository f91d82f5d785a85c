/*
 * Holds the settings of a count component as read from JSON, on top of the shared ComponentData
 * state. Plain style fields such as alignment, colours, border weight and font size are stored as
 * given. The two list fields and the source type arrive as text: setInternalParameters and
 * setLocalDiscriminators parse JSON text into typed lists through JsonUtils.fromJsonList, and
 * setSourceType parses an integer. The getters return the stored values directly, lists included.
 */
package com.belbemex.core.models.components.countcomponent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

/**
 * Component data for Count Component.
 */
public class CountComponentModel extends ComponentData {
    /**
     * Each field is bound to the capitalised key in its annotation, so renaming a Java field
     * leaves the JSON name unchanged.
     */
    @JsonProperty("Alignment")
    private String alignment;
    @JsonProperty("BackgroundColour")
    private String backgroundColour;
    @JsonProperty("BorderColour")
    private String borderColour;
    @JsonProperty("BorderWeight")
    private int borderWeight;
    @JsonProperty("ForegroundColour")
    private String foregroundColour;
    @JsonProperty("InternalAction")
    private String internalAction;
    @JsonProperty("InternalController")
    private String internalController;
    /**
     * Null until setInternalParameters runs; the getter returns this same list, so changes made
     * through it change the model.
     */
    @JsonProperty("InternalParameters")
    private List<InternalParameter> internalParameters;
    @JsonProperty("LocalCollection")
    private String localCollection;
    @JsonProperty("LocalDiscriminators")
    private List<LocalDiscriminator> localDiscriminators;
    @JsonProperty("ReturnPropertyName")
    private String returnPropertyName;
    @JsonProperty("SizeOfFont")
    private float sizeOfFont;
    /**
     * Stored as an int even though its setter takes text.
     */
    @JsonProperty("SourceType")
    private int sourceType;
    /**
     * The JSON key is VContentAlignment, not VAlignment, so keep the two names apart when editing.
     */
    @JsonProperty("VContentAlignment")
    private String vAlignment;

    /**
     * The default constructor is required to deserialize models.
     */
    public CountComponentModel() {
        // Intentionally empty
    }

    public String getAlignment() {
        return this.alignment;
    }

    public String getBackgroundColour() {
        return this.backgroundColour;
    }

    public String getBorderColour() {
        return this.borderColour;
    }

    public int getBorderWeight() {
        return this.borderWeight;
    }

    public String getForegroundColour() {
        return this.foregroundColour;
    }

    public String getInternalAction() {
        return this.internalAction;
    }

    public String getInternalController() {
        return this.internalController;
    }

    public List<InternalParameter> getInternalParameters() {
        return this.internalParameters;
    }

    public String getLocalCollection() {
        return this.localCollection;
    }

    public List<LocalDiscriminator> getLocalDiscriminators() {
        return this.localDiscriminators;
    }

    public String getReturnPropertyName() {
        return this.returnPropertyName;
    }

    public float getSizeOfFont() {
        return this.sizeOfFont;
    }

    /**
     * 0, a local count, until setSourceType has run.
     */
    public int getSourceType() {
        return this.sourceType;
    }

    public String getVAlignment() {
        return this.vAlignment;
    }

    public void setAlignment(final String alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColour(final String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setBorderColour(final String borderColour) {
        this.borderColour = borderColour;
    }

    public void setBorderWeight(final int borderWeight) {
        this.borderWeight = borderWeight;
    }

    public void setForegroundColour(final String foregroundColour) {
        this.foregroundColour = foregroundColour;
    }

    public void setInternalAction(final String internalAction) {
        this.internalAction = internalAction;
    }

    public void setInternalController(final String internalController) {
        this.internalController = internalController;
    }

    /**
     * Takes JSON text, not a list, and stores whatever JsonUtils.fromJsonList returns over the
     * previous list, with no null check here.
     */
    public void setInternalParameters(final String json) {
        this.internalParameters = JsonUtils.fromJsonList(json, InternalParameter.class);
    }

    public void setLocalCollection(final String localCollection) {
        this.localCollection = localCollection;
    }

    /**
     * Same pattern as setInternalParameters, but parsing into LocalDiscriminator objects.
     */
    public void setLocalDiscriminators(final String json) {
        this.localDiscriminators = JsonUtils.fromJsonList(json, LocalDiscriminator.class);
    }

    public void setReturnPropertyName(final String returnPropertyName) {
        this.returnPropertyName = returnPropertyName;
    }

    public void setSizeOfFont(final float sizeOfFontValue) {
        this.sizeOfFont = sizeOfFontValue;
    }

    /**
     * Integer.parseInt needs plain decimal text: "2" gives 2, while null, "", " 2" or "2.0" throw
     * NumberFormatException and leave the old value in place.
     */
    public void setSourceType(final String value) {
        this.sourceType = Integer.parseInt(value);
    }

    public void setVAlignment(final String vAlignment) {
        this.vAlignment = vAlignment;
    }

    /**
     * Only the ComponentData state is passed on. Every field declared here starts at its default:
     * null, or 0 for sizeOfFont, borderWeight and sourceType.
     */
    protected CountComponentModel(final ComponentData copy) {
        super(copy);
    }
}
