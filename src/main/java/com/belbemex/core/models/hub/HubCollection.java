/*
 * Jackson-mapped result that holds a list of HubCollectionItem entries, maps of detail and summary
 * views by key, and shared data source lists, on top of BaseQueryable. getApiFeedErrors walks the
 * items in order and passes each item's API data source list to
 * ErrorDialogManager.collectErrorMessages. It concatenates what each call returns into one new
 * list.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.BaseQueryable;
import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ErrorDialogManager;

@SuppressWarnings("unused")
public class HubCollection extends BaseQueryable {

    /**
     * A list of HubCollectionItems
     */
    @JsonProperty("Items")
    private List<HubCollectionItem> items;

    /**
     * A map of HubDetails by key
     */
    @JsonProperty("DetailViews")
    private HashMap<String, HubDetail> detailViews;

    /**
     * A map of HubLayouts by key
     */
    @JsonProperty("SummaryViews")
    private HashMap<String, HubLayout> summaryViews;

    /**
     * This list sits beside the per-item data rather than inside it, and getApiFeedErrors never
     * reads it, so errors in these entries are not gathered.
     */
    @JsonProperty("SharedAPIDataSourceData")
    private List<APIDataSourceData> sharedAPIDataSourceData;

    @JsonProperty("SharedDataSourceData")
    private List<HubDataSourceResult> sharedDataSourceData;

    /**
     * Gives the same result as calling the overload with false.
     */
    public List<String> getApiFeedErrors() {
        return getApiFeedErrors(false);
    }

    public List<String> getApiFeedErrors(boolean includeAll) {
        // A null or empty items list yields null, not an empty list, so callers must check for
        // null before iterating.
        if (items == null || items.isEmpty()) {
            return null;
        }
        // Each item's API data source list, which is null if its JSON key was absent, is passed to
        // ErrorDialogManager.collectErrorMessages as it is. Messages are appended in item order,
        // and the same text from different items is kept each time.
        List<String> allErrors = new ArrayList<>();
        for (HubCollectionItem hubCollectionItem : items) {
            allErrors.addAll(ErrorDialogManager.collectErrorMessages(hubCollectionItem.getApiDataSourceData()));
        }
        return allErrors;
    }

    /**
     * @return the detailViews
     */
    public HashMap<String, HubDetail> getDetailViews() {
        return detailViews;
    }

    /**
     * @return the items
     */
    public List<HubCollectionItem> getItems() {
        // Returned as stored and null when the JSON had no Items key. getApiFeedErrors treats that
        // the same as an empty list.
        return items;
    }

    /**
     * @return the sharedAPIDataSourceData
     */
    public List<APIDataSourceData> getSharedAPIDataSourceData() {
        return sharedAPIDataSourceData;
    }

    /**
     * @return the sharedDataSourceData
     */
    public List<HubDataSourceResult> getSharedDataSourceData() {
        return sharedDataSourceData;
    }

    /**
     * @return the summaryViews
     */
    public HashMap<String, HubLayout> getSummaryViews() {
        return summaryViews;
    }

    /**
     * @param detailViews the detailViews to set
     */
    public void setDetailViews(HashMap<String, HubDetail> detailViews) {
        this.detailViews = detailViews;
    }

    /**
     * @param items the items to set
     */
    public void setItems(List<HubCollectionItem> items) {
        this.items = items;
    }

    /**
     * @param sharedAPIDataSourceData the sharedAPIDataSourceData to set
     */
    public void setSharedAPIDataSourceData(List<APIDataSourceData> sharedAPIDataSourceData) {
        this.sharedAPIDataSourceData = sharedAPIDataSourceData;
    }

    /**
     * @param sharedDataSourceData the sharedDataSourceData to set
     */
    public void setSharedDataSourceData(List<HubDataSourceResult> sharedDataSourceData) {
        this.sharedDataSourceData = sharedDataSourceData;
    }

    /**
     * @param summaryViews the summaryViews to set
     */
    public void setSummaryViews(HashMap<String, HubLayout> summaryViews) {
        this.summaryViews = summaryViews;
    }

}
