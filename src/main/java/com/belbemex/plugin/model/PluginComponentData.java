/*
 * Jackson-mapped description of a placed component: position and size (Left, Top, Width, Height,
 * ZIndex), state flags, linked data-dictionary references and a nested Components list whose
 * entries are the same type, so instances form a tree. It adds these fields to the identity and
 * revision metadata inherited from PluginBaseEntity and the Deleted flag from PluginBaseQueryable.
 * Both constructors fix controlId to one literal. The copy constructor duplicates every field one
 * level deep, and two getters supply true for unset enabled and visible flags.
 */
package com.belbemex.plugin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PluginComponentData extends PluginBaseEntity {

    /**
     * Final with no setter, and both constructors assign the same literal, so every instance holds
     * one value; getControlId returns that literal directly rather than reading this field.
     */
    @JsonProperty(value = "ControlId")
    private final String controlId;

    @JsonProperty(value = "InstanceId")
    protected String instanceId;

    @JsonProperty(value = "TestValue")
    protected String testValue;

    @JsonProperty(value = "ParentId")
    protected String parentId;

    @JsonProperty(value = "IsContainer")
    protected Boolean isContainer;

    @JsonProperty(value = "ComponentName")
    protected String componentName;

    /**
     * Primitive, unlike most flags here, so a JSON body without this property leaves false rather
     * than null; Left, Top and IsSensitive behave the same way, with 0 or false.
     */
    @JsonProperty(value = "IsDynamicComponent")
    protected boolean isDynamicComponent;

    @JsonProperty(value = "MaxDynamicHeight")
    protected Float maxDynamicHeight;

    @JsonProperty(value = "LinkedDataDictionaryId")
    protected String linkedDataDictionaryId;

    @JsonProperty(value = "LinkedDataDictionaryName")
    protected String linkedDataDictionaryName;

    @JsonProperty(value = "Width")
    protected Float width;

    @JsonProperty(value = "Height")
    protected Float height;

    @JsonProperty(value = "Left")
    protected float left;

    @JsonProperty(value = "Top")
    protected float top;

    @JsonProperty(value = "ZIndex")
    protected Integer zIndex;

    @JsonProperty(value = "IsEnabled")
    protected Boolean isEnabled;

    @JsonProperty(value = "IsVisible")
    protected Boolean isVisible;

    @JsonProperty(value = "IsMandatory")
    protected Boolean isMandatory;

    @JsonProperty(value = "PropertyString")
    protected String propertyString;

    /**
     * Child components of this same type; null until set, and the copy constructor shares this
     * list object rather than copying it.
     */
    @JsonProperty(value = "Components")
    protected List<PluginComponentData> components;

    @JsonProperty(value = "LocalProperty")
    protected String localProperty;

    @JsonProperty(value = "Path")
    protected String path;

    @JsonProperty(value = "IsSensitive")
    protected boolean isSensitive;

    @JsonProperty(value = "SupportedTypes")
    protected List<String> supportedTypes;

    @JsonProperty(value = "PatientIdList")
    protected List<String> patientIdList;

    public PluginComponentData() {
        super();
        this.controlId = "644DD3DA-32C3-47FF-9D4D-038AA9A6D0BV";
    }

    public String getComponentName() {
        return componentName;
    }

    public List<PluginComponentData> getComponents() {
        return components;
    }

    public Float getHeight() {
        return height;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Boolean getIsContainer() {
        return isContainer;
    }

    public boolean getIsDynamicComponent() {
        return isDynamicComponent;
    }

    /**
     * Treats an unset flag as enabled and writes that default back, so the first call changes
     * state: with isEnabled null, the call returns true and the field becomes true, and a copy
     * made afterwards carries true instead of null.
     */
    public boolean getIsEnabled() {
        if (isEnabled == null) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Returns the boxed value as stored, so callers must handle null; unlike getIsEnabled and
     * getIsVisible there is no default here.
     */
    public Boolean getIsMandatory() {
        return isMandatory;
    }

    public boolean getIsSensitive() {
        return isSensitive;
    }

    /**
     * Also defaults an unset flag to true, but leaves the field null, so a copy made afterwards
     * still holds null; an explicit false is returned as false.
     */
    public boolean getIsVisible() {
        if (isVisible == null) {
            return true;
        }
        return isVisible;
    }

    public float getLeft() {
        return left;
    }

    public String getLinkedDataDictionaryId() {
        return linkedDataDictionaryId;
    }

    public String getLinkedDataDictionaryName() {
        return linkedDataDictionaryName;
    }

    public String getLocalProperty() {
        return localProperty;
    }

    public Float getMaxDynamicHeight() {
        return maxDynamicHeight;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public List<String> getPatientIdList() {
        return patientIdList;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public List<String> getSupportedTypes() {
        return supportedTypes;
    }

    public String getTestValue() {
        return testValue;
    }

    public float getTop() {
        return top;
    }

    public Float getWidth() {
        return width;
    }

    public Integer getzIndex() {
        return zIndex;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setComponents(List<PluginComponentData> components) {
        this.components = components;
    }

    public void setDynamicComponent(boolean isDynamicComponent) {
        this.isDynamicComponent = isDynamicComponent;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIsContainer(Boolean container) {
        this.isContainer = container;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setIsMandatory(Boolean mandatory) {
        this.isMandatory = mandatory;
    }

    public void setIsSensitive(boolean sensitive) {
        this.isSensitive = sensitive;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setLinkedDataDictionaryId(String linkedDataDictionaryId) {
        this.linkedDataDictionaryId = linkedDataDictionaryId;
    }

    public void setLinkedDataDictionaryName(String linkedDataDictionaryName) {
        this.linkedDataDictionaryName = linkedDataDictionaryName;
    }

    public void setLocalProperty(String localProperty) {
        this.localProperty = localProperty;
    }

    public void setMaxDynamicHeight(Float maxDynamicHeight) {
        this.maxDynamicHeight = maxDynamicHeight;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPatientIdList(List<String> patientIdList) {
        this.patientIdList = patientIdList;
    }

    public void setPropertyString(String propertyString) {
        this.propertyString = propertyString;
    }

    public void setSupportedTypes(List<String> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }

    public void setTestValue(String testValue) {
        this.testValue = testValue;
    }

    public void setTop(float top) {
        this.top = top;
    }

    /**
     * Takes a primitive float that is boxed into the Float field, so width cannot be reset to null
     * through this setter, while setHeight accepts null.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public void setzIndex(Integer zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Copies each field of the source one level deep, so the nested lists (Components,
     * SupportedTypes, PatientIdList) are shared between source and copy, and adding a child
     * through one shows in the other. A null source throws NullPointerException at the first field
     * read.
     */
    public PluginComponentData(PluginComponentData componentData) {
        this.controlId = "644DD3DA-32C3-47FF-9D4D-038AA9A6D0BV";

        // Reads fields directly rather than through the getters, so an unset isEnabled or
        // isVisible stays null in the copy instead of taking the getters' true default.
        this.instanceId = componentData.instanceId;
        this.testValue = componentData.testValue;
        this.parentId = componentData.parentId;
        this.isContainer = componentData.isContainer;
        this.componentName = componentData.componentName;
        this.isDynamicComponent = componentData.isDynamicComponent;
        this.maxDynamicHeight = componentData.maxDynamicHeight;
        this.linkedDataDictionaryId = componentData.linkedDataDictionaryId;
        this.linkedDataDictionaryName  = componentData.linkedDataDictionaryName ;
        this.width = componentData.width;
        this.height = componentData.height;
        this.left = componentData.left;
        this.top = componentData.top;
        this.zIndex = componentData.zIndex;
        this.isEnabled = componentData.isEnabled;
        this.isVisible = componentData.isVisible;
        this.isMandatory = componentData.isMandatory;
        this.propertyString = componentData.propertyString;
        this.components = componentData.components;
        this.localProperty = componentData.localProperty;
        this.path = componentData.path;
        this.isSensitive = componentData.isSensitive;
        this.supportedTypes = componentData.supportedTypes;
        this.patientIdList = componentData.patientIdList;

        // The inherited metadata is private in PluginBaseEntity, so it goes through the accessors;
        // deleted is protected in PluginBaseQueryable and is assigned directly.
        this.setId(componentData.getId());
        this.setEtag(componentData.getEtag());
        this.setRevisionNumber(componentData.getRevisionNumber());
        this.setLastUpdatedBy(componentData.getLastUpdatedBy());
        this.setLastUpdated(componentData.getLastUpdated());
        this.deleted = componentData.deleted;
        this.setNewObject(componentData.getNewObject());
    }

    public String getControlId() {
        return "644DD3DA-32C3-47FF-9D4D-038AA9A6D0BV";
    }
}
