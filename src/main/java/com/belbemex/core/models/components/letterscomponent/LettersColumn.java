/*
 * Describes one column of a letters table as read from JSON: its path, identifier, data type,
 * display order and whether it may be sorted or filtered. Two more values, a computed width and
 * the current sort state, are marked @JsonIgnore. That keeps them out of JSON, so only callers set
 * them, through their setters.
 */
package com.belbemex.core.models.components.letterscomponent;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LettersColumn {

    @JsonProperty("Path")
    private String path;
    /**
     * The JSON key is Column, not ColumnIdentifier.
     */
    @JsonProperty("Column")
    private String columnIdentifier;
    @JsonProperty("DataType")
    private String dataType;
    @JsonProperty("Sortable")
    private boolean sortable;
    @JsonProperty("Filterable")
    private boolean filterable;
    /**
     * A plain int, so a missing Order key reads as 0.
     */
    @JsonProperty("Order")
    private int order;

    /**
     * Stays 0 until a caller sets it.
     */
    @JsonIgnore
    private int calculatedColumnWidth;

    /**
     * Starts as NO, so a newly parsed column reports itself unsorted.
     */
    @JsonIgnore
    private Sort sort = Sort.NO;

    public int getCalculatedColumnWidth() {
        return calculatedColumnWidth;
    }

    public String getColumnIdentifier() {
        return columnIdentifier;
    }

    public String getDataType() {
        return dataType;
    }

    public int getOrder() {
        return order;
    }

    public String getPath() {
        return path;
    }

    public Sort getSort() {
        return sort;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setCalculatedColumnWidth(int calculatedColumnWidth) {
        this.calculatedColumnWidth = calculatedColumnWidth;
    }

    public void setColumnIdentifier(String columnIdentifier) {
        this.columnIdentifier = columnIdentifier;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * NO is the starting state of each new column; ASCENDING and DESCENDING only appear through
     * setSort.
     */
    public enum Sort {
        NO,
        ASCENDING,
        DESCENDING,
    }

}
