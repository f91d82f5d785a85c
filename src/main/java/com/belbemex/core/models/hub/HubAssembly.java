/*
 * Mutable holder that gathers what is needed to show one hub: the Hub, its summary layout and
 * detail view with their unavailable flags, deep copies of HubData, data source registries, error
 * messages, and the name and schema id. setLayout also copies the layout's width and height into
 * this object's own fields, so getWidth and getHeight report the last non-null layout given. Every
 * list starts empty, and no constructor takes arguments.
 */
package com.belbemex.core.models.hub;

import com.rits.cloning.Cloner;
import com.belbemex.core.models.base.detailview.HubDetail;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataSourceRegistry;

public class HubAssembly {

    private ArrayList<HubData> hubDataList = new ArrayList<>();

    private ArrayList<DataSourceRegistry> dataStoreHolders = new ArrayList<>();

    private Hub hub;

    private HubLayout summaryView;

    private boolean summaryViewUnavailable;

    private HubDetail detailView;

    private boolean detailViewUnavailable;

    private List<String> errorMessages = new ArrayList<>();

    private int width;

    private int height;

    private String hubName;

    private String hubSchemaId;

    /**
     * A null argument is dropped with no effect. Entries keep insertion order, so getFirstHubData
     * returns the copy of the first non-null HubData added.
     */
    public void addData(HubData data) {
        if (data == null)
            return;
        // a deep copy is stored so later changes to the caller's object don't affect it
        hubDataList.add(Cloner.standard().deepClone(data));
    }

    /**
     * Returns the stored list itself, so edits made through it show here. If setErrorMessages was
     * given null, this returns null.
     */
    public List<String> getApiFeedErrors() {
        return errorMessages;
    }

    /**
     * No method here adds registries, so callers fill this list through the returned reference.
     */
    public ArrayList<DataSourceRegistry> getDataStoreHolders() {
        return dataStoreHolders;
    }

    public DataSourceRegistry getFirstDocumentDataStoreHolder() {
        // With no holders this falls back to DataSourceRegistry.createDefault(), unlike getFirstHubData,
        // which returns null.
        if (dataStoreHolders.isEmpty())
            return DataSourceRegistry.createDefault();

        return dataStoreHolders.get(0);
    }

    public HubData getFirstHubData() {
        if (hubDataList.isEmpty())
            return null;

        return hubDataList.get(0);
    }

    public int getHeight() {
        return height;
    }

    public Hub getHub() {
        return hub;
    }

    public HubDetail getHubDetailView() {
        return detailView;
    }

    public String getHubName() {
        return hubName;
    }

    public String getHubSchemaId() {
        return hubSchemaId;
    }

    public HubLayout getLayout() {
        return summaryView;
    }

    public int getWidth() {
        return width;
    }

    public boolean isDetailViewUnavailable() {
        return detailViewUnavailable;
    }

    public boolean isSummaryViewUnavailable() {
        return summaryViewUnavailable;
    }

    public void setDetailViewUnavailable(boolean detailViewUnavailable) {
        this.detailViewUnavailable = detailViewUnavailable;
    }

    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public void setHub(Hub hub) {
        this.hub = hub;
    }

    public void setHubDetailView(HubDetail detailView) {
        this.detailView = detailView;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public void setHubSchemaId(String hubSchemaId) {
        this.hubSchemaId = hubSchemaId;
    }

    /**
     * Width and height change only for a non-null layout. Passing null clears summaryView but
     * keeps the earlier width and height. For example, after a 3x2 layout, setLayout(null) still
     * leaves getWidth 3 and getHeight 2, or 0 and 0 if no layout was ever set.
     */
    public void setLayout(HubLayout summaryView) {
        this.summaryView = summaryView;

        if (summaryView != null) {
            this.width = summaryView.getWidth();
            this.height = summaryView.getHeight();
        }
    }

    public void setSummaryViewUnavailable(boolean summaryViewUnavailable) {
        this.summaryViewUnavailable = summaryViewUnavailable;
    }

}
