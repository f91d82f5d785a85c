/*
 * Loads a patient's draft or redacted forms from the server and merges them into EditableForm
 * objects, one per unique key. Each public getter or counter runs one API query. processResults
 * then caches the raw results per user, patient and status (unless offline), optionally looks up
 * hub collection names, and turns each result into a form. Forms are reused across calls through
 * an instance map keyed by each result's JSON. Hub names live in a static map shared by all
 * instances until clearHubNames empties it. The get methods collect names; the count methods skip
 * the lookups and return only the size.
 */
package com.belbemex.core.ui.editableform;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.editableform.GetDraftDocuments;
import com.belbemex.core.communication.api.editableform.GetRedactedDocuments;
import com.belbemex.core.communication.api.hubdata.GetHubCollection;
import com.belbemex.core.helpers.DateUtils;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.EditableForm;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.models.editableform.HubDataSourceDataSearchResult;
import com.belbemex.core.models.editableform.HubDataSourceDataSearchResults;
import com.belbemex.core.models.hub.HubCollectionItem;
import com.belbemex.core.models.hub.HubCollectionResults;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.security.UserId;
import com.belbemex.core.ui.CoreBaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import unnamed.FileDataDatabase;
import unnamed.OrmDatabaseHelper;
import unnamed.ServiceLocator;

/**
 * Fetches the list of draft (in-progress) or redacted forms for the given patient
 */

public class PatientFormLoader {
    protected CoreBaseActivity activity;
    protected PatientSearchResult patient;
    /**
     * Schema id to display name, shared by every loader; filled by loadHubNames and only emptied
     * by clearHubNames.
     */
    private static final HashMap<String, String> hubNames = new HashMap<>();
    /**
     * Forms built so far, keyed by the JSON of their search result, so an identical result seen on
     * a later call reuses the same object.
     */
    private HashMap<String, EditableForm> forms = new HashMap<>();

    public PatientFormLoader(CoreBaseActivity activity, PatientSearchResult patient) {
        this.activity = activity;
        this.patient = patient;
    }

    public static void clearHubNames() {
        hubNames.clear();
    }

    /**
     * Returns the matching collection's name, else the first collection's name. Returns the schema
     * id itself when there are no results. Any exception, including an empty item list hitting
     * get(0), is logged and gives null.
     */
    private String fetchHubName(String hubSchemaId) {
        try {
            ApiTask<HubCollectionResults> apiTask = new GetHubCollection(hubSchemaId, ServiceLocator.getInstance().getPatientContexts());
            apiTask.getApiControl().logRequests = true;
            HubCollectionResults results = apiTask.call();
            if (results != null) {
                List<HubCollectionItem> items = results.getResult().getItems();
                for (HubCollectionItem item : items) {
                    if (item.getHubSchemaId().equals(hubSchemaId)) {
                        return item.getName();
                    }
                }
                // no exact match: fall back to the first collection's name
                return items.get(0).getName();
            }
            return hubSchemaId;
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
        return null;
    }

    /**
     * Two results share a key only if they serialize to the same JSON, so any field change, such
     * as a new lastUpdated value, yields a new key and a freshly built form.
     */
    private String getFormKey(HubDataSourceDataSearchResult result) {
        return JsonUtils.toJson(result);
    }

    /**
     * Caches the raw results, optionally fills the hub name cache, then handles each result in
     * turn. A result either reuses the form already built for identical JSON or gets a new one,
     * and that form is offered to formsByKey through addFormIfPreferred. The status argument
     * applies to every result not flagged as redacted.
     */
    private void processResults(HubDataSourceDataSearchResults results, HashMap<String, EditableForm> formsByKey,
                               boolean collectNames, EditableForm.Status status) {
        try {
            // the cache calls may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            final UserId userId = AuthSession.instance.getCurrentUserId();
            final OrmDatabaseHelper db = FileDataDatabase.getInstance(activity, userId);
            // The cache slot is per user, patient (as JSON) and status, so the draft and redacted
            // lists for one patient are stored apart.
            SimpleFileDBIndex index = new SimpleFileDBIndex(userId, "draftListCache",
                    userId + JsonUtils.toJson(patient) + status.name());

            // Only results fetched while online are written to the cache.
            if (!activity.isOfflineMode())
                db.write(index, results);
        } catch (IOException e) {
            LogUtil.logException(this, e);
        }
        // A caching failure is only logged; processing continues with the results in memory.
        List<HubDataSourceDataSearchResult> searchResults = results.getResults();
        // Names are fetched before the loop so that new forms can pick them up from the static
        // map.
        if (collectNames) {
            loadHubNames(searchResults);
        }
        for (HubDataSourceDataSearchResult sourceResult : searchResults) {
            String key = getFormKey(sourceResult);
            EditableForm form = forms.get(key);
            if (form != null) {
                // A reused form gets a name only if it takes its slot in formsByKey and has none
                // yet, so a name set earlier is kept.
                if (addFormIfPreferred(formsByKey, form) && collectNames && form.rootHubName == null) {
                    form.rootHubName = hubNames.get(form.hubSchemaId);
                }
            } else {
                // Any exception while building this form is logged and the result skipped; if it
                // occurs before addFormIfPreferred, nothing is added or cached for it.
                try {
                    form = new EditableForm();
                    // A redacted flag on the result overrides the requested status; for example, a
                    // redacted item in the draft query becomes REDACTED with its reason.
                    if (sourceResult.getIsRedacted()) {
                        form.status = EditableForm.Status.REDACTED;
                        form.redactedReason = sourceResult.getRedactedReason();
                    } else {
                        form.status = status;
                    }
                    form.lastUpdatedBy = sourceResult.getLastUpdatedBy();
                    form.hubSchemaId = sourceResult.getSchemaId();
                    form.dataId = sourceResult.getDataId();
                    form.createdDate = DateUtils.parseDate(sourceResult.getCreated());
                    form.lastUpdateDate = DateUtils.parseDate(sourceResult.getLastUpdated());
                    boolean added = addFormIfPreferred(formsByKey, form);
                    if (added && collectNames) {
                        String name = hubNames.get(form.hubSchemaId);
                        if (name != null) {
                            form.rootHubName = name;
                        }
                    }
                    // Stored for reuse even when it lost its slot to an existing form with the
                    // same unique key.
                    forms.put(key, form);
                } catch (Exception e) {
                    LogUtil.logException(this, e);
                }
            }

        }
    }

    /**
     * Collects the schema ids missing from the static map into a set, so each one is fetched once
     * per call even when many results share it. Ids whose lookup returns null stay missing and are
     * tried again on the next call.
     */
    private void loadHubNames(List<HubDataSourceDataSearchResult> results) {
        HashSet<String> ids = new HashSet<>();
        for (HubDataSourceDataSearchResult result : results) {
            String schemaId = result.getSchemaId();
            if (!hubNames.containsKey(schemaId)) {
                ids.add(schemaId);
            }
        }
        for (String id : ids) {
            String name = fetchHubName(id);
            if (name != null) {
                hubNames.put(id, name);
            }
        }
        // Counts every cached name, not just those fetched in this call.
        int nNames = hubNames.size();
        LogUtil.debug(PatientFormLoader.class, "loadContent: loaded hub name " + nNames);
    }

    /**
     * Runs one draft query without a progress indicator; any exception, or a null response or
     * result list, gives an empty list. Each call starts a fresh formsByKey, so deduplication by
     * unique key only spans one query.
     */
    private List<EditableForm> loadDraftForms(boolean collectNames) {
        HashMap<String, EditableForm> formsByKey = new HashMap<>();
        try {
            ApiTask<HubDataSourceDataSearchResults> apiTask = new GetDraftDocuments(patient.getPatientContexts());
            apiTask.getApiControl().showProgress = false;
            HubDataSourceDataSearchResults results = apiTask.call();
            if (results != null && results.getResults() != null)
                processResults(results, formsByKey, collectNames, EditableForm.Status.IN_PROGRESS);
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
        return new ArrayList<>(formsByKey.values());
    }

    /**
     * Decides whether form takes the slot for its unique key, returning whether it was stored; an
     * empty slot always takes it. Offline, a stored form with no date is always replaced, a
     * newcomer with no date never replaces, and otherwise the later lastUpdateDate wins, with ties
     * keeping the stored form. For example, a stored form at 1000 ms loses to a new one at 2000
     * ms. Online, a newcomer replaces only a stored PUBLISHED form.
     */
    private boolean addFormIfPreferred(HashMap<String, EditableForm> formsByKey, EditableForm form) {
        String key = form.getUniqueKey();
        EditableForm test = formsByKey.get(key);
        if (test == null) {
            formsByKey.put(key, form);
            return true;
        } else {
            if (activity.isOfflineMode()) {
                if (test.lastUpdateDate == null) {
                    formsByKey.put(key, form);
                    return true;
                }
                if (form.lastUpdateDate == null)
                    return false;
                if (test.lastUpdateDate.getTime() < form.lastUpdateDate.getTime()) {
                    formsByKey.put(key, form);
                    return true;
                }
            } else {
                if (test.status == EditableForm.Status.PUBLISHED) {
                    formsByKey.put(key, form);
                    return true;
                }
            }
        }
        return false;
    }

    public List<EditableForm> getRedactedForms() {
        return loadRedactedForms(true);
    }

    /**
     * Skips the hub-name lookups, which cost one request per schema id not yet cached.
     */
    public int countRedactedForms() {
        return loadRedactedForms(false).size();
    }

    /**
     * Same flow as loadDraftForms, but uses the redacted query and REDACTED as the status for
     * results.
     */
    protected List<EditableForm> loadRedactedForms(boolean collectNames) {
        HashMap<String, EditableForm> formsByKey = new HashMap<>();
        try {
            ApiTask<HubDataSourceDataSearchResults> apiTask = new GetRedactedDocuments(patient.getPatientContexts());
            apiTask.getApiControl().showProgress = false;
            HubDataSourceDataSearchResults results = apiTask.call();
            if (results != null && results.getResults() != null) {
                processResults(results, formsByKey, collectNames, EditableForm.Status.REDACTED);
            }
        } catch (Exception e) {
            LogUtil.logException(this, e);
        }
        return new ArrayList<>(formsByKey.values());
    }

    public List<EditableForm> getDraftForms() {
        return loadDraftForms(true);
    }

    public int countDraftForms() {
        // Runs the full draft query and builds forms, only without name lookups.
        List<EditableForm> results = loadDraftForms(false);
        if (results == null)
            return 0;
        return results.size();
    }
}
