/*
 * Jackson-mapped search request built on PagingContext. It carries the hubs to load, an optional
 * document sort context, patient contexts and a search description. The description accessors
 * override PagingContext's, so this class stores the value in its own field under the
 * SearchDescription key. The nested DocumentSortContext holds the sort field and order as text.
 */
package com.belbemex.core.models.hub;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.PagingContext;
import com.belbemex.core.models.patient.PatientContexts;

import java.util.List;

@SuppressWarnings("unused")
public class HubCollectionSearchCriteria extends PagingContext {

    /**
     * Each entry names one hub to load along with its cached view keys. The list is null when the
     * request JSON omits Hubs.
     */
    @JsonProperty("Hubs")
    private List<HubCollectionSearchItem> hubs;

    /**
     * May be null, and nothing here supplies a default sort.
     */
    @JsonProperty("DocumentSortContext")
    private DocumentSortContext documentSortContext;

    @JsonProperty("PatientContexts")
    private PatientContexts patientContexts;

    @JsonProperty("SearchDescription")
    private String searchDescription;

    /**
     * @return the documentSortContext
     */
    public DocumentSortContext getDocumentSortContext() {
        return documentSortContext;
    }

    /**
     * @return the hubs
     */
    public List<HubCollectionSearchItem> getHubs() {
        return hubs;
    }

    /**
     * @return the patientContexts
     */
    public PatientContexts getPatientContexts() {
        return patientContexts;
    }

    /**
     * @return the searchDescription
     */
    @Override
    public String getSearchDescription() {
        // Because both accessors are overridden, calls made through a PagingContext reference also
        // read and write this field.
        return searchDescription;
    }

    /**
     * @param documentSortContext the documentSortContext to set
     */
    public void setDocumentSortContext(DocumentSortContext documentSortContext) {
        this.documentSortContext = documentSortContext;
    }

    /**
     * @param hubs the hubs to set
     */
    public void setHubs(List<HubCollectionSearchItem> hubs) {
        this.hubs = hubs;
    }

    /**
     * @param patientContexts the patientContexts to set
     */
    public void setPatientContexts(PatientContexts patientContexts) {
        this.patientContexts = patientContexts;
    }

    /**
     * @param searchDescription the searchDescription to set
     */
    @Override
    public void setSearchDescription(String searchDescription) {
        this.searchDescription = searchDescription;
    }

    /**
     * Being static lets Jackson create it without an enclosing instance. Both values are plain
     * strings, and no allowed set of values is checked.
     */
    public static class DocumentSortContext {

        @JsonProperty("SortBy")
        private String sortBy;

        @JsonProperty("SortOrder")
        private String sortOrder;

        public String getSortBy() {
            return sortBy;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortBy(String sortBy) {
            this.sortBy = sortBy;
        }

        public void setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
        }
    }
}
