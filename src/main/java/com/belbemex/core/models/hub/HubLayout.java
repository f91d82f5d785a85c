/*
 * Models one hub layout that Jackson reads from JSON. It extends HubView with size, border,
 * shadow, orientation, launch mode, components, linked calculations and per-context, device-type
 * and role lists. Layouts nest: rotationLayouts holds further HubLayout objects, and
 * replacementScenarios holds HubLayoutRedirection entries. Getters return stored values and lists
 * as they are, with three exceptions: width and height never read as 0, and getIsModalView turns
 * the launch mode into a flag. Four boolean style flags are set from strings through
 * ValueParser.parseBoolean.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;
import com.belbemex.core.models.calculation.HubCalculationSource;
import com.belbemex.core.models.shared.KeyDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson skips these four incoming keys, so they never reach a field or setter of this class.
 */
@JsonIgnoreProperties({"RolesAllowedForOfflineMode", "SupportedRoleIds", "ViewIdentifier", "IsViewAvailableForOfflineMode"})
public class HubLayout extends HubView {
    // Each constant carries its own integer code, which getOrientation matches against.
    public enum HubLayoutOrientation {
        NORTH(0),
        EAST(1),
        SOUTH(2),
        WEST(3);

        private int code;

        HubLayoutOrientation(int code) {
            this.code = code;
        }

        /**
         * Searches the constants one by one, comparing the stored code. A code with no match, such
         * as 4 or -1, gives null rather than an exception, so callers must handle null.
         */
        public static HubLayoutOrientation getOrientation(int code) {
            for (HubLayoutOrientation value : HubLayoutOrientation.values()) {
                if (code == value.code) {
                    return value;
                }
            }

            return null;
        }
    }

    // Private to this class; getIsModalView reads its code, where code 0 (NORMAL) means not modal.
    private enum HubLaunchDisplayMode {
        NORMAL(0),
        MODAL_WINDOW(1),
        FULL_SCREEN_MODEL(2);

        private int code;

        HubLaunchDisplayMode(int code) {
            this.code = code;
        }

        /**
         * Same lookup as getOrientation: returns the constant whose code equals the argument, or
         * null when none does.
         */
        public static HubLaunchDisplayMode getLaunchMode(int code) {
            for (HubLaunchDisplayMode value : HubLaunchDisplayMode.values()) {
                if (code == value.code) {
                    return value;
                }
            }

            return null;
        }
    }

    @JsonProperty("ApplyDropShadow")
    private boolean applyDropShadow;

    @JsonProperty("ApplyRoundedCorners")
    private boolean applyRoundedCorners;

    @JsonProperty("BorderColour")
    private String borderColour;

    @JsonProperty("BorderThickness")
    private String borderThickness;

    @JsonProperty("Components")
    private List<ComponentData> components;

    @JsonProperty("DisallowClickThrough")
    private boolean disallowClickThrough;

    @JsonProperty("Height")
    private int height;

    @JsonProperty("IsNoDataLayout")
    private Boolean isNoDataLayout;

    @JsonProperty("LaunchDisplayMode")
    private HubLaunchDisplayMode launchDisplayMode;

    @JsonProperty("LinkedCalculations")
    private ArrayList<HubCalculationSource> linkedCalculations;

    // Shadows the name field in HubView; the overridden getName and setName use this one.
    @JsonProperty("Name")
    private String name;

    @JsonProperty("NavigateToHome")
    private boolean navigateToHome;

    @JsonProperty("Orientation")
    private HubLayoutOrientation orientation;

    @JsonProperty("ReplacementScenarios")
    private List<HubLayoutRedirection> replacementScenarios;

    // Holds nested layouts of this same type, so a layout tree can be walked recursively through
    // this list.
    @JsonProperty("RotationLayouts")
    private List<HubLayout> rotationLayouts;

    @JsonProperty("ViewContexts")
    private List<KeyDescription> viewContexts;

    @JsonProperty("ViewDeviceTypes")
    private List<KeyDescription> viewDeviceTypes;

    @JsonProperty("ViewRoles")
    private List<KeyDescription> viewRoles;

    @JsonProperty("Width")
    private int width;

    // Unlike the fields above, has no JSON name annotation and is set only through
    // setNavigateItem.
    private boolean navigateItem;

    public String getBorderColour() {
        return borderColour;
    }

    public String getBorderThickness() {
        return borderThickness;
    }

    public List<ComponentData> getComponents() {
        return components;
    }

    public int getHeight() {
        // An unset or zero height reads as 1: height 0 returns 1, height 240 returns 240, and
        // negative values pass through unchanged.
        return this.height == 0 ? 1 : this.height;
    }

    public Boolean getIsModalView() {
        // True only when a launch mode is set and its code is not 0: null or NORMAL gives false,
        // while MODAL_WINDOW or FULL_SCREEN_MODEL gives true.
        return this.launchDisplayMode != null && this.launchDisplayMode.code != 0;
    }

    public Boolean getIsNoDataLayout() {
        return this.isNoDataLayout;
    }

    public ArrayList<HubCalculationSource> getLinkedCalculations() {
        return this.linkedCalculations;
    }

    // Overrides HubView so the name comes from this class's own field, not the parent's.
    @Override
    public String getName() {
        return this.name;
    }

    public HubLayoutOrientation getOrientation() {
        return this.orientation;
    }

    public List<HubLayoutRedirection> getReplacementScenarios() {
        return this.replacementScenarios;
    }

    public List<HubLayout> getRotationLayouts() {
        return this.rotationLayouts;
    }

    public List<KeyDescription> getViewContexts() {
        return this.viewContexts;
    }

    public List<KeyDescription> getViewDeviceTypes() {
        return this.viewDeviceTypes;
    }

    public List<KeyDescription> getViewRoles() {
        return this.viewRoles;
    }

    public int getWidth() {
        // Same rule as getHeight: width 0 reads as 1, and any other value is returned unchanged.
        return this.width == 0 ? 1 : this.width;
    }

    public boolean isApplyDropShadow() {
        return this.applyDropShadow;
    }

    public boolean isApplyRoundedCorners() {
        return this.applyRoundedCorners;
    }

    public boolean isDisallowClickThrough() {
        return this.disallowClickThrough;
    }

    public boolean isNavigateItem() {
        return this.navigateItem;
    }

    public boolean isNavigateToHome() {
        return this.navigateToHome;
    }

    // Takes a string and stores the result of ValueParser.parseBoolean; the setters for the other
    // three style flags follow the same pattern.
    public void setApplyDropShadow(String applyDropShadow) {
        this.applyDropShadow = ValueParser.parseBoolean(applyDropShadow);
    }

    public void setApplyRoundedCorners(String applyRoundedCorners) {
        this.applyRoundedCorners = ValueParser.parseBoolean(applyRoundedCorners);
    }

    public void setBorderColour(String borderColour) {
        this.borderColour = borderColour;
    }

    public void setBorderThickness(String borderThickness) {
        this.borderThickness = borderThickness;
    }

    public void setComponents(List<ComponentData> components) {
        this.components = components;
    }

    public void setDisallowClickThrough(String disallowClickThrough) {
        this.disallowClickThrough = ValueParser.parseBoolean(disallowClickThrough);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsNoDataLayout(Boolean isNoDataLayout) {
        this.isNoDataLayout = isNoDataLayout;
    }

    public void setLinkedCalculations(ArrayList<HubCalculationSource> linkedCalculations) {
        this.linkedCalculations = linkedCalculations;
    }

    // Writes only this class's name field; this call leaves HubView's private name untouched.
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNavigateItem(boolean navigateItem) {
        this.navigateItem = navigateItem;
    }

    public void setNavigateToHome(String navigateToHome) {
        this.navigateToHome = ValueParser.parseBoolean(navigateToHome);
    }

    public void setOrientation(HubLayoutOrientation orientation) {
        this.orientation = orientation;
    }

    public void setReplacementScenarios(List<HubLayoutRedirection> replacementScenarios) {
        this.replacementScenarios = replacementScenarios;
    }

    public void setRotationLayouts(List<HubLayout> rotationLayouts) {
        this.rotationLayouts = rotationLayouts;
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

    public void setWidth(int width) {
        this.width = width;
    }
}
