/*
 * Describes one worklist column as read from JSON: its id, name, data type, sorting and filtering
 * flags, whether it is mandatory, and its search criteria. The nested DataType enum turns loose
 * type strings into a fixed set and writes them back in lowercase. Two setters keep the full
 * criteria list and its mandatory subset linked. Sort state and visibility are kept alongside,
 * with defaults of NO and null.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.belbemex.core.helpers.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Without this, Jackson would pick up the isMandatoryColumn getter as a second property named
 * mandatoryColumn next to IsMandatoryColumn.
 */
@JsonIgnoreProperties( "mandatoryColumn" )
public class ColumnDefinition
{

    @JsonProperty( "DataType" )
    private DataType dataType;
    @JsonProperty( "Filterable" )
    private Boolean filterable;
    @JsonProperty( "IsDefaultSort" )
    private Boolean isDefaultSort;
    @JsonProperty( "IsMandatoryColumn" )
    private boolean isMandatoryColumn;
    @JsonProperty( "MandatorySearchCriteria" )
    @Deprecated
    private List< SearchCriteria > mandatorySearchCriteria;
    @JsonProperty( "Name" )
    private String name;
    @JsonProperty( "Sortable" )
    private Boolean sortable;

    @JsonProperty( "SearchCriteria" )
    private List< SearchCriteria > searchCriteria;

    /**
     * Defaults to an empty string, so a column whose JSON has no ColumnId holds an empty string
     * rather than null.
     */
    @JsonProperty( "ColumnId" )
    private String columnId = "";

    private Sort sort = Sort.NO;

    /**
     * Boxed and null by default, so it has three states: unset, true or false.
     */
    private Boolean isVisible = null;

    public enum Sort
    {
        NO, ASCENDING, DESCENDING
    }

    public static enum DataType
    {
        INT("int"), STRING("string"), DATETIME("datetime"), BOOLEAN("boolean");

        private final String json;

        DataType(final String json)
        {
            this.json = json;
        }

        @JsonCreator
        public static DataType forValue(String value) {
            // Aliases are checked first, ignoring case: date becomes DATETIME and integer becomes
            // INT; any other value must match an enum name.
            if ("date".equalsIgnoreCase(value)) {
                return DATETIME;
            }
            else if ("INTEGER".equalsIgnoreCase(value)) {
                return INT;
            }

            try {
                // Locale.ROOT makes the uppercasing independent of the device locale, so int still
                // becomes INT under a Turkish locale.
                return Enum.valueOf(DataType.class, value.toUpperCase(Locale.ROOT));

            } catch ( IllegalArgumentException e ) {
                LogUtil.errorWithThrowable( ColumnDefinition.class, "unknown ColumnDefinition.DataType: " + value + "\nuse string instead", e );
            }

            // Unknown names such as decimal are logged and read as STRING, so the rest of the
            // parse goes on.
            return STRING;
        }

        @JsonValue
        public String toValue() {
            // Writes the lowercase form, so an input of date is written back as datetime.
            return this.json;
        }
    }

    public ColumnDefinition()
    {
        // Empty constructor
    }

    public String getColumnId()
    {
        return columnId;
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public Boolean getFilterable()
    {
        return filterable;
    }

    public Boolean getIsDefaultSort()
    {
        return isDefaultSort;
    }

    public Boolean getIsVisible()
    {
        return isVisible;
    }

    public List< SearchCriteria > getMandatorySearchCriteria()
    {
        return mandatorySearchCriteria;
    }

    public String getName()
    {
        return name;
    }

    public List< SearchCriteria > getSearchCriteria()
    {
        return searchCriteria;
    }

    public Sort getSort()
    {
        return sort;
    }

    public Boolean getSortable()
    {
        return sortable;
    }

    public boolean isMandatoryColumn()
    {
        return isMandatoryColumn;
    }

    public void setColumnId( String columnId )
    {
        this.columnId = columnId;
    }

    public void setDataType( DataType dataType )
    {
        this.dataType = dataType;
    }

    public void setFilterable( Boolean filterable )
    {
        this.filterable = filterable;
    }

    public void setIsDefaultSort( Boolean isDefaultSort )
    {
        this.isDefaultSort = isDefaultSort;
    }

    public void setIsMandatoryColumn( boolean isMandatoryColumn )
    {
        this.isMandatoryColumn = isMandatoryColumn;
    }

    public void setIsVisible( Boolean isVisible )
    {
        this.isVisible = isVisible;
    }

    @JsonProperty( "MandatorySearchCriteria" )
    public void setMandatorySearchCriteria( List< SearchCriteria > mandatorySearchCriteria )
    {
        // Also replaces searchCriteria with this list when it is not null. During JSON reading,
        // whichever of MandatorySearchCriteria and SearchCriteria comes later therefore decides
        // both lists.
        this.mandatorySearchCriteria = mandatorySearchCriteria;
        if (mandatorySearchCriteria != null) {
            this.searchCriteria = mandatorySearchCriteria;
        }
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @JsonProperty( "SearchCriteria" )
    public void setSearchCriteria( List< SearchCriteria > searchCriteria )
    {
        this.searchCriteria = searchCriteria;

        if (searchCriteria != null) {

            // Rebuilds the subset from scratch: for criteria a (mandatory) and b,
            // mandatorySearchCriteria becomes a new list holding only a. A null argument leaves
            // the previous subset in place.
            mandatorySearchCriteria = new ArrayList< SearchCriteria >();
            for ( SearchCriteria c : searchCriteria ) {
                if ( c.isMandatory() ) {
                    mandatorySearchCriteria.add(c);
                }
            }
        }
    }

    public void setSort( Sort sort )
    {
        this.sort = sort;
    }

    public void setSortable( Boolean sortable )
    {
        this.sortable = sortable;
    }

}
