/*
 * Builds HubAssembly objects that bundle a hub's schema id, name, summary layout, detail view,
 * data, error messages and a DataSourceRegistry, and keeps built assemblies in one process-wide
 * map keyed by schema id. The static factories read either a HubCollection, matching its items by
 * schema id, or detail data and data-source results passed in directly. Each new
 * DataSourceRegistry is tied to the current patient from ServiceLocator. The singleton's map is a
 * plain HashMap, filled by putAssembly and read by getAssembly.
 */
package com.belbemex.core.helpers;

import com.belbemex.core.models.base.detailview.HubDetail;
import com.belbemex.core.models.datasource.HubDataSourceResult;
import com.belbemex.core.models.hub.HubAssembly;
import com.belbemex.core.models.hub.HubCollection;
import com.belbemex.core.models.hub.HubCollectionItem;
import com.belbemex.core.models.hub.HubData;
import com.belbemex.core.models.hub.HubLayout;
import com.belbemex.core.models.hub.apidatasource.APIDataSourceData;

import java.util.HashMap;
import java.util.List;

import unnamed.DataSourceRegistry;
import unnamed.ErrorDialogManager;
import unnamed.ServiceLocator;

/**
 * Holds hub assemblies by schema id. Creates new assemblies when requested.
 */
public final class HubAssemblyRegistry {
    /**
     * putAssembly replaces any existing entry with the same schema id.
     */
    private HashMap<String, HubAssembly> assemblies = new HashMap<String, HubAssembly>();


    public static HubAssemblyRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization guarantees it happens only once.
     */
    private static class SingletonHolder {
        static final HubAssemblyRegistry INSTANCE = new HubAssemblyRegistry();
    }


    private HubAssemblyRegistry() {
    }


    /**
     * The fallback name is the first item's name, or an empty string when there are no items.
     * Unlike buildAssembly, this dereferences collection, so collection must not be null here.
     */
    public static HubAssembly fromCollection(HubCollection collection, String hubSchemaId) {
        List<HubCollectionItem> items = collection.getItems();
        String defaultHubName = (items != null) && !items.isEmpty() ? items.get(0).getName() : "";
        return buildAssembly(collection, hubSchemaId, defaultHubName);
    }


    /**
     * With a null or empty collection, or no matching item, the result carries only the schema id.
     * Each item whose schema id equals hubSchemaId is applied in turn. Later matches overwrite the
     * name, views and flags, while data and registries accumulate, one registry per match.
     */
    public static HubAssembly buildAssembly(HubCollection collection, String hubSchemaId, String defaultHubName) {
        HubAssembly assembly = new HubAssembly();
        assembly.setHubSchemaId(hubSchemaId);
        if (collection != null) {
            List<HubCollectionItem> items = collection.getItems();
            if ((items != null) && !items.isEmpty()) {
                for (HubCollectionItem item : items) {
                    String itemSchemaId = item.getHubSchemaId();
                    // Every item needs a non-null schema id, because equals is called on the
                    // item's id.
                    if (itemSchemaId.equals(hubSchemaId)) {
                        HubData hubData = item.getData();
                        String summaryViewId = item.getSummaryViewId();
                        String detailViewId = item.getDetailViewId();
                        HashMap<String, HubLayout> summaryViewsMap = collection.getSummaryViews();
                        HashMap<String, HubDetail> detailViewsMap = collection.getDetailViews();

                        final String hubName = item.getName() != null && !item.getName().isEmpty() ? item.getName() : defaultHubName;
                        assembly.setHubName(hubName);
                        if (summaryViewId != null) {
                            // An id missing from the map sets a null layout instead of failing,
                            // but the map itself must exist whenever the id is non-null.
                            HubLayout summaryView = summaryViewsMap.get(summaryViewId);
                            assembly.setLayout(summaryView);
                        }
                        if (detailViewId != null) {
                            HubDetail detailView = detailViewsMap.get(detailViewId);
                            assembly.setHubDetailView(detailView);
                        }
                        assembly.addData(hubData);
                        boolean isSummaryViewUnavailable = "#unavailable".equals(item.getSummaryViewId());
                        boolean isDetailViewUnavailable = "#unavailable".equals(item.getDetailViewId());
                        assembly.setSummaryViewUnavailable(isSummaryViewUnavailable);
                        assembly.setDetailViewUnavailable(isDetailViewUnavailable);
                        // If this list is null or empty, error messages set by an earlier matching
                        // item stay in place.
                        List<String> apiErrorMessages = collection.getApiFeedErrors(true);
                        if (apiErrorMessages != null && !apiErrorMessages.isEmpty()) {
                            assembly.setErrorMessages(apiErrorMessages);
                        }

                        DataSourceRegistry registry  = DataSourceRegistry.createForItem(item, ServiceLocator.getInstance().getCurrentPatient());
                        assembly.getDataStoreHolders().add(registry);
                    }
                }
            }
        }
        return assembly;
    }


    /**
     * Builds a detail-only assembly: the summary view is flagged unavailable and the detail view
     * available, and the caller's messages and registry are stored as given.
     */
    public static HubAssembly createErrorAssembly(String hubSchemaId,
                                                  String hubName,
                                                  HubDetail hubDetail,
                                                  HubData hubDetailData,
                                                  List<String> errorMessages,
                                                  DataSourceRegistry dataSourceResults) {
        HubAssembly assembly = new HubAssembly();
        assembly.setHubSchemaId(hubSchemaId);
        assembly.setHubName(hubName);
        assembly.setHubDetailView(hubDetail);
        assembly.addData(hubDetailData);
        assembly.setSummaryViewUnavailable(true);
        assembly.setDetailViewUnavailable(false);
        assembly.setErrorMessages(errorMessages);
        assembly.getDataStoreHolders().add(dataSourceResults);
        return assembly;
    }


    public static HubAssembly createFromDataSources(String hubSchemaId,
                                                    String hubName,
                                                    HubDetail hubDetail,
                                                    HubData dataSources,
                                                    List<HubDataSourceResult> hubDataSources,
                                                    List<APIDataSourceData> apiSources) {
        HubAssembly assembly = new HubAssembly();
        assembly.setHubSchemaId(hubSchemaId);
        assembly.setHubName(hubName);
        assembly.setHubDetailView(hubDetail);
        assembly.addData(dataSources);
        assembly.setSummaryViewUnavailable(true);
        assembly.setDetailViewUnavailable(false);
        // The same API sources supply both these error messages and the DataSourceRegistry built
        // below.
        assembly.setErrorMessages(ErrorDialogManager.collectErrorMessages(apiSources));

        DataSourceRegistry dataSourceRegistry = DataSourceRegistry.create(
                dataSources,
                hubDataSources,
                apiSources,
                ServiceLocator.getInstance().getCurrentPatient());

        assembly.getDataStoreHolders().add(dataSourceRegistry);

        return assembly;
    }


    public HubAssembly getAssembly(String hubSchemaId) {
        return assemblies.get(hubSchemaId);
    }


    public void clearAssemblies() {
        assemblies.clear();
    }


    public void putAssembly(String hubSchemaId, HubAssembly hubAssembly) {
        // Null ids or assemblies are ignored without notice, so a stored entry is never null.
        if (hubSchemaId != null && hubAssembly != null) {
            assemblies.put(hubSchemaId, hubAssembly);
        }
    }

}
