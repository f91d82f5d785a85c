/*
 * Holds one patient row of a worklist: column values as key-value pairs, demographic data and
 * episode context, mapped to JSON under capitalized keys. It also carries the active column name,
 * an in-memory default order and a last viewed date. getColumnDataMap groups the column pairs by
 * key for lookup.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.patient.PatientSearchResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drops a checked property found in JSON, since this class has no such member.
 */
@JsonIgnoreProperties( "checked" )
public class PatientData
{

    private String activeColumn;

    @JsonProperty( "ColumnData" )
    private List< KeyValuePair > columnData;

    @JsonProperty( "DemographicData" )
    private PatientSearchResult demographicData;

    @JsonProperty( "EpisodeContext" )
    private EpisodeContext episodeContext;

    /**
     * Excluded from JSON, so it starts at zero after deserialization and lives only on the object
     * it was set on.
     */
    @JsonIgnore
    private int defaultOrder;

    /**
     * Not annotated; when the object is loaded through EncryptedPatientData, this field is filled
     * from that row's column.
     */
    private Date lastViewedDate = null;

    public PatientData()
    {
        // Empty constructor
    }

    public String getActiveColumn()
    {
        return activeColumn;
    }

    /**
     * @return the columnData
     */
    public List< KeyValuePair > getColumnData()
    {
        return columnData;
    }

    /**
     * Ignored by Jackson so the derived map is not written out as an extra property.
     */
    @JsonIgnore
    public Map<String, List<String>> getColumnDataMap()
    {
        Map<String, List<String>> columns = new HashMap<String, List<String>>();
        List<KeyValuePair> data = getColumnData();
        // Requires columnData to be set. Pairs A=1, B=2, A=3 give A to [1, 3] and B to [2],
        // keeping input order within each key; a new map is built on every call.
        for ( KeyValuePair p : data ) {
            String key = p.getKey();
            List<String> values = columns.get( key );
            if ( values == null ) {
                values = new ArrayList<String>();
                columns.put( key, values );
            }
            values.add( p.getValue() );
        }
        return columns;
    }

    public int getDefaultOrder()
    {
        return defaultOrder;
    }

    public PatientSearchResult getDemographicData()
    {
        return demographicData;
    }

    /**
     * @return the episodeContext
     */
    public EpisodeContext getEpisodeContext()
    {
        return episodeContext;
    }

    public Date getLastViewedDate() {
        return lastViewedDate;
    }

    public void setActiveColumn( String activeColumn )
    {
        this.activeColumn = activeColumn;
    }

    /**
     * @param columnData the columnData to set
     */
    public void setColumnData( List< KeyValuePair > columnData )
    {
        this.columnData = columnData;
    }

    public void setDefaultOrder( int defaultOrder )
    {
        this.defaultOrder = defaultOrder;
    }

    public void setDemographicData( PatientSearchResult demographicData )
    {
        this.demographicData = demographicData;
    }

    /**
     * @param episodeContext the episodeContext to set
     */
    public void setEpisodeContext( EpisodeContext episodeContext )
    {
        this.episodeContext = episodeContext;
    }

    public void setLastViewedDate(Date lastViewedDate) {
        this.lastViewedDate = lastViewedDate;
    }
}
