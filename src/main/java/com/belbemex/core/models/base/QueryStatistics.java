/*
 * Abstract base that gives result types such as PagingContext a Jackson-bound QueryExecutionTime,
 * a boxed Long that is null when absent.
 */
package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public abstract class QueryStatistics {

    @JsonProperty("QueryExecutionTime")
    private Long queryExecutionTime;

    public QueryStatistics() {
    }

    public Long getQueryExecutionTime() {
        return queryExecutionTime;
    }

    public void setQueryExecutionTime(Long queryExecutionTime) {
        this.queryExecutionTime = queryExecutionTime;
    }

}
