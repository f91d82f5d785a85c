/*
 * Holds settings for a paged repeating-row container, bound from JSON by Jackson on top of
 * ComponentData. Several getters return a fallback when the stored value is null or zero. The
 * setters for header height and page size drop out-of-range input and keep the old value. init
 * switches the count component on after the base setup.
 */
package com.belbemex.core.models.components.containers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

/**
 * These four keys are ignored by Jackson, so they are neither read into nor written from this
 * model.
 */
@JsonIgnoreProperties({"CanEdit", "CanAdd", "CanDelete", "RestrictSize" })
public class RepeatingRowContainerModel extends ComponentData {

    @JsonProperty(value = "AllowFilterAndSorting")
    private boolean allowFilterAndSorting;

    @JsonProperty(value = "AnchorHeader")
    private boolean anchorHeader;

    @JsonProperty(value = "CountComponentVisible")
    private boolean countComponentVisible;

    @JsonProperty(value = "EmptyCollectionMessage")
    private String emptyCollectionMessage;

    // Both Booleans are boxed. enableEmptyCollectionMessage is returned as stored, null included,
    // while getShowHeader turns a null showHeader into true.
    @JsonProperty(value = "EnableEmptyCollectionMessage")
    private Boolean enableEmptyCollectionMessage;

    @JsonProperty(value = "HeaderHeight")
    private float headerHeight;

    @JsonProperty(value = "HeaderText")
    private String headerText;

    @JsonProperty(value = "IndividualRowHeight")
    private double individualRowHeight;

    @JsonProperty(value = "LineColour")
    private String lineColour;

    @JsonProperty(value = "LinkedHeaderId")
    private String linkedHeaderId;

    @JsonProperty(value = "NumberPerPage")
    private int numberPerPage;

    @JsonProperty(value = "OrderByProperty")
    private String orderByProperty;

    @JsonProperty(value = "OrderByPropertyValue")
    private String orderByPropertyValue;

    @JsonProperty(value = "OrderByType")
    private String orderByType;

    @JsonProperty(value = "ShowHeader")
    private Boolean showHeader;

    public RepeatingRowContainerModel() {
    }

    public boolean getAnchorHeader() {
        return anchorHeader;
    }

    public String getEmptyCollectionMessage() {
        return emptyCollectionMessage;
    }

    public float getHeaderHeight() {
        return headerHeight;
    }

    public String getHeaderText() {
        // Falls back to "Header" only when the field is null; an empty string is returned as it
        // is.
        return headerText == null ? "Header" : headerText;
    }

    public double getIndividualRowHeight() {
        // Zero, the Java default, reads as 50. Negative values pass through unchanged.
        return individualRowHeight == 0 ? 50 : individualRowHeight;
    }

    public String getLineColour() {
        return lineColour;
    }

    public String getLinkedHeaderId() {
        return linkedHeaderId;
    }

    public int getNumberPerPage() {
        // Unlike the other fallbacks, this one is written back to the field. The first call on a
        // model with no page size stores 5, and later calls return the field directly.
        if (numberPerPage == 0) numberPerPage = 5;
        return numberPerPage;
    }

    public String getOrderByProperty() {
        return orderByProperty;
    }

    public String getOrderByPropertyValue() {
        // Null reads as "ASC", and in getOrderByType below null reads as "string". The setters
        // accept any text, so other values reach callers unchanged.
        return orderByPropertyValue == null ? "ASC" : orderByPropertyValue;
    }

    public String getOrderByType() {
        return orderByType == null ? "string" : orderByType;
    }

    public Boolean getShowHeader() {
        return showHeader == null ? true : showHeader;
    }

    @Override
    protected void init() {
        // The base init runs first, then countComponentVisible becomes true; a later
        // setCountComponentVisible(false) can still turn it off.
        super.init();
        countComponentVisible = true;
    }

    public boolean isAllowFilterAndSorting() {
        return allowFilterAndSorting;
    }

    public boolean isCountComponentVisible() {
        return countComponentVisible;
    }

    public Boolean isEnableEmptyCollectionMessage() {
        return enableEmptyCollectionMessage;
    }

    public void setAllowFilterAndSorting(boolean allowFilterAndSorting) {
        this.allowFilterAndSorting = allowFilterAndSorting;
    }

    public void setAnchorHeader(boolean anchorHeader) {
        this.anchorHeader = anchorHeader;
    }

    public void setCountComponentVisible(boolean countComponentVisible) {
        this.countComponentVisible = countComponentVisible;
    }

    public void setEmptyCollectionMessage(String emptyCollectionMessage) {
        this.emptyCollectionMessage = emptyCollectionMessage;
    }

    public void setEnableEmptyCollectionMessage(Boolean enableEmptyCollectionMessage) {
        this.enableEmptyCollectionMessage = enableEmptyCollectionMessage;
    }

    public void setHeaderHeight(float headerHeight) {
        // Values below 20 are dropped and the previous height is kept. The field starts at 0 and
        // its getter has no fallback, so getHeaderHeight returns 0 until a height of 20 or more is
        // set. Example: setHeaderHeight(12) leaves 0, while setHeaderHeight(24) stores 24.
        if (headerHeight >= 20) {
            this.headerHeight = headerHeight;
        }
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setIndividualRowHeight(double individualRowHeight) {
        // No bound is checked here. A stored 0 is accepted but still reads as 50 through the
        // getter.
        this.individualRowHeight = individualRowHeight;
    }

    public void setLineColour(String lineColour) {
        this.lineColour = lineColour;
    }

    public void setLinkedHeaderId(String linkedHeaderId) {
        this.linkedHeaderId = linkedHeaderId;
    }

    public void setNumberPerPage(int numberPerPage) {
        // Only 1 to 50 inclusive is stored; anything else is ignored silently. Example:
        // setNumberPerPage(80) on a new model leaves 0, so getNumberPerPage returns 5, while
        // setNumberPerPage(50) stores 50.
        if (numberPerPage >= 1 && numberPerPage <= 50) {
            this.numberPerPage = numberPerPage;
        }
    }

    public void setOrderByProperty(String orderByProperty) {
        this.orderByProperty = orderByProperty;
    }

    public void setOrderByPropertyValue(String orderByPropertyValue) {
        this.orderByPropertyValue = orderByPropertyValue;
    }

    public void setOrderByType(String orderByType) {
        this.orderByType = orderByType;
    }

    public void setShowHeader(Boolean showHeader) {
        this.showHeader = showHeader;
    }

    protected RepeatingRowContainerModel(ComponentData cd) {
        super(cd);
    }
}
