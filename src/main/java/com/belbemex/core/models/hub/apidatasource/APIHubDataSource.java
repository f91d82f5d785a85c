/*
 * Describes one data source as carried inside APIDataSourceData and ExecuteApiFeedRequestCriteria:
 * an id, a name, a PagingContext, deprecated Parameter entries, mappings and filter options, each
 * bound to its JSON key by @JsonProperty. The accessors hand out the stored references unchanged,
 * so editing a list taken from a getter also edits this object.
 */
package com.belbemex.core.models.hub.apidatasource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.PagingContext;
import com.belbemex.core.models.hub.Parameter;

import java.util.List;

public class APIHubDataSource {

    @JsonProperty("Id")
    private String id;



    @JsonProperty("Name")
    private String name;


    @JsonProperty("PagingContext")
    private PagingContext pagingContext;

    @JsonProperty("Parameters")
    @Deprecated
    private List<Parameter> parameters;

    /**
     * The explicit null matches the default. A payload without Mappings leaves this null, not an
     * empty list, so check for null before iterating, as with FilterOptions below.
     */
    @JsonProperty("Mappings")
    private List<Mapping> mappings = null;

    @JsonProperty("FilterOptions")
    private List<FilterOption> filterOptions = null;

    public List<FilterOption> getFilterOptions() {
        return filterOptions;
    }



    public String getId() {
        return id;
    }




    public List<Mapping> getMappings() {
        return mappings;
    }



    public String getName() {
        return name;
    }

    public PagingContext getPagingContext() {
        return pagingContext;
    }



    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setFilterOptions(List<FilterOption> filterOptions) {
        this.filterOptions = filterOptions;
    }

    public void setId(String id) {
        this.id = id;
    }






    public void setMappings(List<Mapping> mappings) {
        this.mappings = mappings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPagingContext(PagingContext pagingContext) {
        this.pagingContext = pagingContext;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }




}
