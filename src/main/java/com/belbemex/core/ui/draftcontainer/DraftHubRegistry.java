package com.belbemex.core.ui.draftcontainer;

import com.belbemex.core.models.drafthub.DraftHubDetailsResultItem;
import com.belbemex.core.models.drafthub.DraftHubDetailsResultSet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The draft hubs last fetched by a draft hub container, by draft hub id, so the screen that opens
 * one can find its layouts, detail views and data sources.
 */
public final class DraftHubRegistry {

    private static final Map<String, DraftHubDetailsResultItem> draftHubs = new LinkedHashMap<>();

    private DraftHubRegistry() {
    }

    /** Replaces the registered hubs with those of the result set. */
    public static synchronized void load(DraftHubDetailsResultSet resultSet) {
        draftHubs.clear();
        if (resultSet.getDraftHubs() == null) {
            return;
        }
        for (DraftHubDetailsResultItem item : resultSet.getDraftHubs()) {
            draftHubs.put(item.getDraftHubId(), item);
        }
    }

    /** The hub with this id, or null when it was not loaded. */
    public static synchronized DraftHubDetailsResultItem get(String draftHubId) {
        return draftHubs.get(draftHubId);
    }

    public static synchronized void clear() {
        draftHubs.clear();
    }
}
