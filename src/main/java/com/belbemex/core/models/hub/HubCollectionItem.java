package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;

import java.util.List;

/**
 * One entry of HubCollection's Items list, bound from JSON. Every reference is stored and returned
 * as is. No getter copies or defaults anything, so absent keys read as null.
 */
@SuppressWarnings("unused")
public class HubCollectionItem {

    /**
     * The hub schema ID
     */
    @JsonProperty("HubSchemaId")
    private String hubSchemaId;

    /**
     * The hub data associated with an individual hub
     */
    @JsonProperty("Data")
    private HubData data;

    /**
     * The name of the hub
     */
    @JsonProperty("Name")
    private String name;

    /**
     * The summary view ID
     */
    @JsonProperty("SummaryViewId")
    private String summaryViewId;

    /**
     * The detail view ID
     */
    @JsonProperty("DetailViewId")
    private String detailViewId;

    /**
     * List of API data source data
     */
    @JsonProperty("APIDataSourceData")
    private List<APIDataSourceData> apiDataSourceData;

    /**
     * The list of data source results
     */
    @JsonProperty("DataSourceData")
    private List<HubDataSourceResult> dataSourceData;

    /**
     * @return the apiDataSourceData
     */
    public List<APIDataSourceData> getApiDataSourceData() {
        // HubCollection.getApiFeedErrors reads this list for every item, so its contents decide
        // which errors are reported for the collection.
        return apiDataSourceData;
    }

    /**
     * @return the data
     */
    public HubData getData() {
        // Returns the held instance, so changes made through it affect this item.
        return data;
    }

    /**
     * @return the dataSourceData
     */
    public List<HubDataSourceResult> getDataSourceData() {
        return dataSourceData;
    }

    /**
     * @return the detailViewId
     */
    public String getDetailViewId() {
        return detailViewId;
    }

    /**
     * @return the hubSchemaId
     */
    public String getHubSchemaId() {
        return hubSchemaId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the summaryViewId
     */
    public String getSummaryViewId() {
        return summaryViewId;
    }

    /**
     * @param apiDataSourceData the apiDataSourceData to set
     */
    public void setApiDataSourceData(List<APIDataSourceData> apiDataSourceData) {
        this.apiDataSourceData = apiDataSourceData;
    }

    /**
     * @param data the data to set
     */
    public void setData(HubData data) {
        this.data = data;
    }

    /**
     * @param dataSourceData the dataSourceData to set
     */
    public void setDataSourceData(List<HubDataSourceResult> dataSourceData) {
        // Kept apart from apiDataSourceData. HubCollection.getApiFeedErrors does not read this
        // list.
        this.dataSourceData = dataSourceData;
    }

    /**
     * @param detailViewId the detailViewId to set
     */
    public void setDetailViewId(String detailViewId) {
        this.detailViewId = detailViewId;
    }

    /**
     * @param hubSchemaId the hubSchemaId to set
     */
    public void setHubSchemaId(String hubSchemaId) {
        this.hubSchemaId = hubSchemaId;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param summaryViewId the summaryViewId to set
     */
    public void setSummaryViewId(String summaryViewId) {
        this.summaryViewId = summaryViewId;
    }

}
