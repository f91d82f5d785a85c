/*
 * Describes a view template for Jackson binding: its grid layout, size and device type, supported
 * roles, view contexts, device types and linked calculations, plus edit-mode flags. getName and
 * setName are overridden to use a Name field declared in this class. disableSortAndFiltering is
 * excluded from JSON, so only code can set it, while the other flags come from JSON. The int and
 * double fields default to zero and the booleans to false when JSON omits them.
 */
package com.belbemex.core.models.base.detailview;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.gridlayout.GridLayoutModel;
import com.belbemex.core.models.calculation.HubCalculationSource;
import com.belbemex.core.models.hub.HubView;
import com.belbemex.core.models.shared.KeyDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson skips these five property names both when writing and when reading, so incoming JSON
 * that carries them is accepted and their values are dropped.
 */
@JsonIgnoreProperties(value =
        {"RolesAllowedForOfflineMode", "ViewIdentifier", "IsViewAvailableForOfflineMode", "Components", "IsViewPrintable"})

@SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
public class HubDetail extends HubView {

    public GridLayoutModel getGridLayoutModel() {
        return gridLayoutModel;
    }

    public int getHubDocumentInstanceMode() {
        return hubDocumentInstanceMode;
    }

    public int getHubDocumentType() {
        return hubDocumentType;
    }

    public ArrayList<HubCalculationSource> getLinkedCalculations() {
        return linkedCalculations;
    }

    // Reads the Name field declared below, which is what Jackson fills from the "Name" property.
    @Override
    public String getName() {
        return name;
    }

    public List<String> getSupportedRoleIds() {
        return supportedRoleIds;
    }

    public String getTemplateDeviceTypeId() {
        return templateDeviceTypeId;
    }

    public double getTemplateHeight() {
        return templateHeight;
    }

    public String getTemplateName() {
        return templateName;
    }

    public double getTemplateWidth() {
        return templateWidth;
    }

    public List<KeyDescription> getViewContexts() {
        return viewContexts;
    }

    public List<KeyDescription> getViewDeviceTypes() {
        return viewDeviceTypes;
    }

    public List<KeyDescription> getViewRoles() {
        return viewRoles;
    }

    public boolean isCaptureEditReason() {
        return captureEditReason;
    }

    public boolean isDisableSortAndFiltering() {
        return disableSortAndFiltering;
    }

    public boolean isLaunchInEditMode() {
        return launchInEditMode;
    }

    public void setCaptureEditReason(boolean captureEditReason) {
        this.captureEditReason = captureEditReason;
    }

    public void setDisableSortAndFiltering(boolean disableSortAndFiltering) {
        this.disableSortAndFiltering = disableSortAndFiltering;
    }

    public void setGridLayoutModel(GridLayoutModel gridLayoutModel) {
        this.gridLayoutModel = gridLayoutModel;
    }

    public void setHubDocumentInstanceMode(int hubDocumentInstanceMode) {
        this.hubDocumentInstanceMode = hubDocumentInstanceMode;
    }

    public void setHubDocumentType(int hubDocumentType) {
        this.hubDocumentType = hubDocumentType;
    }

    public void setLaunchInEditMode(boolean launchInEditMode) {
        this.launchInEditMode = launchInEditMode;
    }

    // Requires an ArrayList, so a caller holding some other List must copy it into one first.
    public void setLinkedCalculations(ArrayList<HubCalculationSource> linkedCalculations) {
        this.linkedCalculations = linkedCalculations;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setSupportedRoleIds(List<String> supportedRoleIds) {
        this.supportedRoleIds = supportedRoleIds;
    }

    public void setTemplateDeviceTypeId(String templateDeviceTypeId) {
        this.templateDeviceTypeId = templateDeviceTypeId;
    }

    public void setTemplateHeight(double templateHeight) {
        this.templateHeight = templateHeight;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setTemplateWidth(double templateWidth) {
        this.templateWidth = templateWidth;
    }

    public void setViewContexts(List<KeyDescription> viewContexts) {
        this.viewContexts = viewContexts;
    }

    public void setViewDeviceTypes(List<KeyDescription> viewDeviceTypes) {
        this.viewDeviceTypes = viewDeviceTypes;
    }

    public void setViewRoles(List<KeyDescription> viewRoles) {
        this.viewRoles = viewRoles;
    }

    // Defaults to false when JSON omits CaptureEditReason.
    @JsonProperty("CaptureEditReason")
    private boolean captureEditReason;

    // Never read from or written to JSON; it stays false until setDisableSortAndFiltering is
    // called.
    @JsonIgnore
    private boolean disableSortAndFiltering;

    @JsonProperty("GridLayout")
    private GridLayoutModel gridLayoutModel;

    // Starts as true and has no getter or setter, so it is written as true unless incoming JSON
    // set it to something else.
    @JsonProperty("IsReadOnly")
    @Deprecated
    @SuppressWarnings("FieldCanBeLocal")
    private boolean isReadOnly = true;
    // A plain int that is 0 when JSON omits it; its values are not interpreted anywhere in this
    // class.
    @JsonProperty("HubDocumentInstanceMode")
    private int hubDocumentInstanceMode;
    @JsonProperty("HubDocumentType")
    private int hubDocumentType;
    @JsonProperty("LaunchInEditMode")
    private boolean launchInEditMode;
    @JsonProperty("LinkedCalculations")
    private ArrayList<HubCalculationSource> linkedCalculations;
    // Paired with the overridden getName and setName above, so the "Name" property is kept here.
    @JsonProperty("Name")
    private String name;
    @JsonProperty("SupportedRoleIds")
    private List<String> supportedRoleIds;
    @JsonProperty("TemplateDeviceTypeId")
    private String templateDeviceTypeId;

    // Height and width are doubles that default to 0.0 when missing; no unit or range is checked
    // here.
    @JsonProperty("TemplateHeight")
    private double templateHeight;

    @JsonProperty("TemplateName")
    private String templateName;

    @JsonProperty("TemplateWidth")
    private double templateWidth;

    @JsonProperty("ViewContexts")
    private List<KeyDescription> viewContexts;

    @JsonProperty("ViewDeviceTypes")
    private List<KeyDescription> viewDeviceTypes;

    @JsonProperty("ViewRoles")
    private List<KeyDescription> viewRoles;

}
