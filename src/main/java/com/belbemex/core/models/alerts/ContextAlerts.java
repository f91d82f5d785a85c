/*
 * Summarises the alerts of one context: severity groups, each with its own alerts, plus overall
 * totals, all mapped from JSON. Extending BaseEntity adds the id, etag, revision, last-update and
 * deleted fields.
 */
package com.belbemex.core.models.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.BaseEntity;

import java.util.List;

public class ContextAlerts extends BaseEntity
{
    @JsonProperty("AlertSeverities")
	private List<ContextAlertSeverity> alertSeverities;

    @JsonProperty("ContextId")
	private String contextId;

    /**
     * Both totals are boxed, so a missing key leaves null, and unboxing a null total throws. They
     * are kept as sent rather than summed from alertSeverities.
     */
    @JsonProperty("TotalActiveAlertCount")
	private Integer totalActiveAlertCount;

    @JsonProperty("TotalAlertCount")
	private Integer totalAlertCount;

    public List<ContextAlertSeverity> getAlertSeverities()
    {
        return this.alertSeverities;
    }

    public String getContextId()
    {
        return this.contextId;
    }

    public Integer getTotalActiveAlertCount()
    {
        return this.totalActiveAlertCount;
    }

    public Integer getTotalAlertCount()
    {
        return this.totalAlertCount;
    }

    public void setAlertSeverities(List<ContextAlertSeverity> alertSeverities)
    {
        this.alertSeverities = alertSeverities;
    }

    public void setContextId(String contextId)
    {
        this.contextId = contextId;
    }

    public void setTotalActiveAlertCount(Integer totalActiveAlertCount)
    {
        this.totalActiveAlertCount = totalActiveAlertCount;
    }

    public void setTotalAlertCount(Integer totalAlertCount)
    {
        this.totalAlertCount = totalAlertCount;
    }
}
