/*
 * Groups alerts that share one severity level, holding the level, its ContextAlertDetail list and
 * an active-alert count, all mapped from JSON keys.
 */
package com.belbemex.core.models.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ContextAlertSeverity
{
    /**
     * Primitive int, so a missing key reads as 0; it is stored as sent and never recounted from
     * the alerts list.
     */
    @JsonProperty("ActiveAlertCount")
    private int activeAlertCount;

    @JsonProperty("Alerts")
    private List<ContextAlertDetail> alerts;

    @JsonProperty("Severity")
    private Integer severity;

    public int getActiveAlertCount()
    {
        return this.activeAlertCount;
    }

    public List<ContextAlertDetail> getAlerts()
    {
        return this.alerts;
    }

    public Integer getSeverity()
    {
        return this.severity;
    }

    public void setActiveAlertCount(int activeAlertCount)
    {
        this.activeAlertCount = activeAlertCount;
    }

    public void setAlerts(List<ContextAlertDetail> alerts)
    {
        this.alerts = alerts;
    }

    public void setSeverity(Integer severity)
    {
        this.severity = severity;
    }
}
