/*
 * Carries the settings of a hub data source: age limits, draft and document filters, a page size,
 * a list of hub schemas and a list of HubDataSourceMapping entries with per-field restriction and
 * sort settings. Jackson binds each field to the PascalCase JSON key on its annotation.
 * HubDataSourceRequest wraps one instance together with a page number and patient contexts. The
 * fields are plain mutable state with no checks, so every value passes through exactly as it is
 * set.
 */
package com.belbemex.core.models.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.shared.KeyDescription;

import java.util.List;

/**
 * The listed key is skipped on read, so input that carries it still binds even though no field
 * here stores it.
 */
@JsonIgnoreProperties({"IsOnlyMetaDataMappingAvailable"})
public class HubDataSource {
    // Like the other primitive int fields, this one keeps 0 when the key is missing from the
    // input.
    @JsonProperty("AgeLimit")
    private int ageLimit;

    @JsonProperty("AgeLimitForOfflineMode")
    private int ageLimitForOfflineMode;

    @JsonProperty("DocumentAgeSortOperation")
    private String documentAgeSortOperation;

    @JsonProperty("DocumentsOnly")
    private boolean documentsOnly;

    @JsonProperty("HubSchemas")
    private List<KeyDescription> hubSchemas;

    // The four include-date flags are boxed Boolean, so unlike the primitive flags they can stay
    // null and keep an absent value apart from false.
    @JsonProperty("IncludeDocumentDateMax")
    private Boolean includeDocumentDateMax;

    @JsonProperty("IncludeDocumentDateMin")
    private Boolean includeDocumentDateMin;

    @JsonProperty("IncludeDocumentLastUpdatedDateMax")
    private Boolean includeDocumentLastUpdatedDateMax;

    @JsonProperty("IncludeDocumentLastUpdatedDateMin")
    private Boolean includeDocumentLastUpdatedDateMin;

    // IncludeDraft and OnlyDraft are stored independently, with no check between them; as
    // primitives, each falls back to false when its key is absent.
    @JsonProperty("IncludeDraft")
    private boolean includeDraft;

    @JsonProperty("IncludeMetaData")
    private boolean includeMetaData;

    // Each mapping holds one field's path, restriction and sort settings; the list is null, not
    // empty, when the key is absent.
    @JsonProperty("Mappings")
    private List<HubDataSourceMapping> mappings;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("OnlyDraft")
    private boolean onlyDraft;

    // PageSize works with the Page number kept in HubDataSourceRequest; both are ints that read as
    // 0 when missing.
    @JsonProperty("PageSize")
    private int pageSize;

    // RedactedFilter is a bare int code with no enum in this class, stored and returned unchanged.
    @JsonProperty("RedactedFilter")
    private int redactedFilter;

    public int getAgeLimit(){
        return this.ageLimit;
    }

    public int getAgeLimitForOfflineMode(){
        return this.ageLimitForOfflineMode;
    }

    public String getDocumentAgeSortOperation(){
        return this.documentAgeSortOperation;
    }

    public boolean getDocumentsOnly(){
        return this.documentsOnly;
    }

    public List<KeyDescription> getHubSchemas(){
        return this.hubSchemas;
    }

    public Boolean getIncludeDocumentDateMax(){
        return this.includeDocumentDateMax;
    }

    public Boolean getIncludeDocumentDateMin(){
        return this.includeDocumentDateMin;
    }

    public Boolean getIncludeDocumentLastUpdatedDateMax(){
        return this.includeDocumentLastUpdatedDateMax;
    }

    public Boolean getIncludeDocumentLastUpdatedDateMin(){
        return this.includeDocumentLastUpdatedDateMin;
    }

    public List<HubDataSourceMapping> getMappings(){
        return this.mappings;
    }

    public String getName(){
        return this.name;
    }

    public int getPageSize(){
        return this.pageSize;
    }

    public int getRedactedFilter(){
        return this.redactedFilter;
    }

    public boolean isIncludeDraft(){
        return this.includeDraft;
    }

    public boolean isIncludeMetaData(){
        return this.includeMetaData;
    }

    public boolean isOnlyDraft(){
        return this.onlyDraft;
    }

    public void setAgeLimit(int ageLimit){
        this.ageLimit = ageLimit;
    }

    public void setAgeLimitForOfflineMode(int ageLimitForOfflineMode){
        this.ageLimitForOfflineMode = ageLimitForOfflineMode;
    }

    public void setDocumentAgeSortOperation(String documentAgeSortOperation){
        this.documentAgeSortOperation = documentAgeSortOperation;
    }

    public void setDocumentsOnly(boolean documentsOnly){
        this.documentsOnly = documentsOnly;
    }

    public void setHubSchemas(List<KeyDescription> hubSchemas){
        this.hubSchemas = hubSchemas;
    }

    public void setIncludeDocumentDateMax(Boolean includeDocumentDateMax){
        this.includeDocumentDateMax = includeDocumentDateMax;
    }

    public void setIncludeDocumentDateMin(Boolean includeDocumentDateMin){
        this.includeDocumentDateMin = includeDocumentDateMin;
    }

    public void setIncludeDocumentLastUpdatedDateMax(Boolean includeDocumentLastUpdatedDateMax){
        this.includeDocumentLastUpdatedDateMax = includeDocumentLastUpdatedDateMax;
    }

    public void setIncludeDocumentLastUpdatedDateMin(Boolean includeDocumentLastUpdatedDateMin){
        this.includeDocumentLastUpdatedDateMin = includeDocumentLastUpdatedDateMin;
    }

    public void setIncludeDraft(boolean includeDraft){
        this.includeDraft = includeDraft;
    }

    public void setIncludeMetaData(boolean includeMetaData){
        this.includeMetaData = includeMetaData;
    }

    public void setMappings(List<HubDataSourceMapping> mappings){
        this.mappings = mappings;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setOnlyDraft(boolean onlyDraft){
        this.onlyDraft = onlyDraft;
    }

    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    public void setRedactedFilter(int redactedFilter){
        this.redactedFilter = redactedFilter;
    }
}
