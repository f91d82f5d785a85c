/*
 * Holds a layout container's border, background, margin, orientation and navigation settings, plus
 * tile, message and native navigation item lists. Most values arrive as strings: numbers are
 * parsed with defaults, and item lists are decoded from JSON with JsonUtils. loadPropertyString
 * first runs the ComponentData step, then copies border, background, margin, orientation, lock,
 * position and navigation items into a HubNavigationModel, creating it on the first call. That
 * copy is a snapshot, so later setter calls reach the navigation model only when
 * loadPropertyString runs again. Several getters return numbers as strings, and the two nullable
 * flags read as true when unset.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

/**
 * Layout container model
 */
public class HubLayoutContainerModel extends ComponentData {

    /**
     * Colour of all borders
     */
    @JsonProperty("AllBordersColour")
    private String allBordersColour;

    /**
     * Weight of all borders
     */
    @JsonProperty("AllBordersWeight")
    private int allBordersWeight;

    /**
     * Container background colour
     */
    @JsonProperty("BackgroundColour")
    private String backgroundColour;

    /**
     * Bottom margin
     */
    @JsonProperty("BottomMargin")
    public double bottomMargin;

    /**
     * List of tiles in container
     */
    @JsonProperty("HubDetails")
    private List<Hub> hubDetails;

    /**
     * Hosted navigation model
     */
    private HubNavigationModel hubNavigationModel;

    /**
     * Lock navigation to screen flag
     */
    @JsonProperty("LockNavigationToScreen")
    private Boolean lockNavigationToScreen;

    /**
     * Message hub items
     */
    @JsonProperty("MessageHubItems")
    private List<Hub> messageHubItems;

    /**
     * Native navigation menu items
     */
    @JsonProperty("NativeHubNavigationItems")
    private List<NativeHubNavigationItem> nativeHubNavigationItems;

    /**
     * Navigation menu items
     */
    @JsonProperty("NavigationItems")
    private List<Hub> navigationItems;

    /**
     * Orientation type
     */
    @JsonProperty("OrientationType")
    private int orientationType;

    /**
     * Navigation model position
     */
    @JsonProperty("NavigationPosition")
    private Integer navigationPosition = null;

    /**
     * Top margin
     */
    @JsonProperty("TopMargin")
    public double topMargin;

    /**
     * Use legacy navigation flag
     */
    @JsonProperty("UseLegacyNavigation")
    private Boolean useLegacyNavigation;

    /**
     * Passes the given component data to the ComponentData constructor; the navigation model stays
     * null until loadPropertyString runs.
     */
    protected HubLayoutContainerModel(ComponentData componentData) {
        super(componentData);
    }

    public HubLayoutContainerModel() {
        super();
    }

    /**
     * Creates the navigation model once, then overwrites its fields on every call, so the same
     * instance is kept across reloads. The navigation item list is passed by reference, so both
     * objects share it until setNavigationItems replaces it here. A null lock flag or position
     * leaves the navigation model's own defaults (locked, position 1), because its setters ignore
     * null. Hub details, message items, native items and the legacy flag are not copied.
     */
    private void updateNavigationModel() {
        if (hubNavigationModel == null) {
            hubNavigationModel = new HubNavigationModel();
        }

        hubNavigationModel.setAllBordersColour(allBordersColour);
        hubNavigationModel.setAllBordersWeight(allBordersWeight);
        hubNavigationModel.setBackgroundColour(backgroundColour);
        hubNavigationModel.setBottomMargin(bottomMargin);
        hubNavigationModel.setNavigationItems(navigationItems);
        hubNavigationModel.setOrientationType(orientationType);
        hubNavigationModel.setTopMargin(topMargin);
        hubNavigationModel.setLockNavigationToScreen(lockNavigationToScreen);
        hubNavigationModel.setNavigationPosition(navigationPosition);
    }

    // region getters

    public String getAllBordersColour() {
        return allBordersColour;
    }

    public String getAllBordersWeight() {
        // Converts by string concatenation: weight 2 gives "2", and an unset weight gives "0".
        return "" + allBordersWeight;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public String getBottomMargin() {
        // Concatenating a double keeps the decimal form: 0.0 gives "0.0", and 12.5 gives "12.5".
        return "" + bottomMargin;
    }

    public List<Hub> getHubDetails() {
        return hubDetails;
    }

    /**
     * Needs loadPropertyString to have run first, because hubNavigationModel starts null. Returns
     * null when the navigation items are null or empty, so callers get a model only when it has
     * items.
     */
    public HubNavigationModel getHubNavigationModel() {
        return hubNavigationModel.getNavigationItems() != null && !hubNavigationModel.getNavigationItems().isEmpty() ?
                hubNavigationModel : null;
    }

    public List<Hub> getMessageHubItems() {
        return messageHubItems;
    }

    public List<NativeHubNavigationItem> getNativeHubNavigationItems() {
        return nativeHubNavigationItems;
    }

    public String getNavigationItems() {
        // Serialises the list back to a JSON string with JsonUtils instead of returning the list
        // itself.
        return JsonUtils.toJson(navigationItems);
    }

    public String getOrientationType() {
        return "" + orientationType;
    }

    public String getTopMargin() {
        return "" + topMargin;
    }

    public boolean isLockNavigationToScreen() {
        // An unset flag counts as locked: null gives true, and otherwise the stored value is
        // returned.
        return lockNavigationToScreen == null || lockNavigationToScreen;
    }

    public boolean isUseLegacyNavigation() {
        // Same rule as isLockNavigationToScreen: null reads as true.
        return useLegacyNavigation == null || useLegacyNavigation;
    }

    /**
     * Order matters here: the parent load runs first, then the navigation model is refreshed from
     * this object's fields.
     */
    @Override
    public void loadPropertyString() {
        super.loadPropertyString();
        updateNavigationModel();
    }

    // endregion

    // region setters

    public void setAllBordersColour(String allBordersColour) {
        this.allBordersColour = allBordersColour;
    }

    public void setAllBordersWeight(String allBordersWeight) {
        // Passes 0 as the default to ValueParser.parseIntOrDefault; the margin setters likewise
        // pass 0.0.
        this.allBordersWeight = ValueParser.parseIntOrDefault(allBordersWeight, 0);
    }

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setBottomMargin(String bottomMargin) {
        this.bottomMargin = ValueParser.parseDoubleOrDefault(bottomMargin, 0.0);
    }

    public void setHubDetails(String json) {
        hubDetails = JsonUtils.fromJsonList(json, Hub.class);
    }

    public void setLockNavigationToScreen(String boolValue) {
        lockNavigationToScreen = ValueParser.parseBooleanOrNull(boolValue);
    }

    public void setMessageHubItems(String messageHubItems) {
        this.messageHubItems = JsonUtils.fromJsonList(messageHubItems, Hub.class);
    }

    public void setNativeHubNavigationItems(List<NativeHubNavigationItem> nativeHubNavigationItems) {
        this.nativeHubNavigationItems = nativeHubNavigationItems;
    }

    /**
     * Overload for JSON input, decoded into NativeHubNavigationItem objects; the overload above
     * stores a ready-made list.
     */
    public void setNativeHubNavigationItems(String json) {
        nativeHubNavigationItems = JsonUtils.fromJsonList(json, NativeHubNavigationItem.class);
    }

    public void setNavigationItems(String json) {
        navigationItems = JsonUtils.fromJsonList(json, Hub.class);
    }

    public void setOrientationType(String orientationType) {
        // Unlike the other numeric setters, this one passes 1 as the default, which matches the
        // navigation model's initial orientationType.
        this.orientationType = ValueParser.parseIntOrDefault(orientationType, 1);
    }

    public void setTopMargin(String topMargin) {
        this.topMargin = ValueParser.parseDoubleOrDefault(topMargin, 0.0);
    }

    public void setUseLegacyNavigation(Boolean useLegacyNavigation) {
        this.useLegacyNavigation = useLegacyNavigation;
    }

    // endregion
}
