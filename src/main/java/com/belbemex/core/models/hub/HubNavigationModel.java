/*
 * Plain holder of navigation panel settings, filled by HubLayoutContainerModel on each
 * loadPropertyString. The constructor sets navigation position 1, orientation 1 and the lock flag
 * to true. The two setters that take a boxed value ignore null, so these defaults survive when the
 * container's source values are unset. All other fields start at Java defaults: null strings and
 * list, zero weight and margins.
 */
package com.belbemex.core.models.hub;

import java.util.List;

/**
 * Navigation model for hub's layouts
 */
public class HubNavigationModel {

    // region fields

    /**
     * All navigation borders colour
     */
    private String allBordersColour;

    /**
     * All navigation borders weight
     */
    private int allBordersWeight;

    /**
     * Navigation container background colour
     */
    private String backgroundColour;

    /**
     * Bottom margin value
     */
    private double bottomMargin;

    /**
     * List of navigation items
     */
    private List<Hub> navigationItems;

    /**
     * Lock navigation to screen flag
     */
    private boolean lockNavigationToScreen;

    /**
     * Navigation panel position
     */
    private int navigationPosition;

    /**
     * Orientation of navigation panel
     */
    private int orientationType;

    /**
     * Top margin value
     */
    private double topMargin;

    // endregion

    public HubNavigationModel() {
        // initialise default values
        navigationPosition = 1;
        // Stays true until a non-null value arrives through setLockNavigationToScreen.
        lockNavigationToScreen = true;
        orientationType = 1;
    }

    // region getters

    public String getAllBordersColour() {
        return allBordersColour;
    }

    public int getAllBordersWeight() {
        return allBordersWeight;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public List<Hub> getNavigationItems() {
        return navigationItems;
    }

    public int getNavigationPosition() {
        return navigationPosition;
    }

    public int getOrientationType() {
        return orientationType;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public boolean isLockNavigationToScreen() {
        return lockNavigationToScreen;
    }

    // endregion

    // region setters

    public void setAllBordersColour(String allBordersColour) {
        this.allBordersColour = allBordersColour;
    }

    public void setAllBordersWeight(int allBordersWeight) {
        this.allBordersWeight = allBordersWeight;
    }

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setBottomMargin(double bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * Null keeps the current value, so a fresh model stays locked; true or false overwrites it.
     */
    public void setLockNavigationToScreen(Boolean lockNavigationToScreen) {
        if (lockNavigationToScreen != null) {
            this.lockNavigationToScreen = lockNavigationToScreen;
        }
    }

    /**
     * Stores the given list object itself, so later changes to that list show through this model
     * too.
     */
    public void setNavigationItems(List<Hub> navigationItems) {
        this.navigationItems = navigationItems;
    }

    /**
     * Null keeps the current position, which is 1 on a fresh model; any other value, including 0,
     * replaces it.
     */
    public void setNavigationPosition(Integer navPos) {
        if (navPos != null) {
            navigationPosition = navPos;
        }
    }

    public void setOrientationType(int orientationType) {
        this.orientationType = orientationType;
    }

    public void setTopMargin(double topMargin) {
        this.topMargin = topMargin;
    }

    // endregion
}
