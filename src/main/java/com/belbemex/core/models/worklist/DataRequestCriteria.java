package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DataRequestCriteria implements Comparable<DataRequestCriteria> {

	/**
	 * the criteria id
	 */
	@JsonProperty( "CriteriaId" )
	private String criteriaId;

	/**
	 * the selected value
	 */
	@JsonProperty( "SelectedValue" )
	private String selectedValue;
	
	/**
	 * Defaults to empty, so an absent ColumnId compares as "" rather than null.
	 */
	@JsonProperty( "ColumnId" )
	private String columnId = "";
	
	/**
	 * Not part of the JSON; it is set only through setCriteria and plays no part in compareTo.
	 */
	@JsonIgnore
	private SearchCriteria criteria;

	/**
	 * Constructor for json
	 */
	public DataRequestCriteria() {
		// Empty constructor needed for json deserialization
	}

	public String getColumnId() {
		return columnId;
	}

	public SearchCriteria getCriteria() {
		return criteria;
	}

	/**
	 * @return the criteria Id
	 */
	public String getCriteriaId() {
		return criteriaId;
	}

	/**
	 * @return the selectedValue
	 */
	public String getSelectedValue() {
		return selectedValue;
	}

	public void setColumnId( String columnId ) {
		this.columnId = columnId;
	}

	public void setCriteria( SearchCriteria criteria ) {
		this.criteria = criteria;
	}

	/**
	 * @param criteriaId string criteria Id
	 */
	public void setCriteriaId( String criteriaId ) {
		this.criteriaId = criteriaId;
	}

	/**
	 * @param selectedValue string value
	 */
	public void setSelectedValue( String selectedValue ) {
		this.selectedValue = selectedValue;
	}

	/**
	 * Orders by columnId, then criteriaId, then selectedValue. A null columnId sorts after a
	 * non-null one. A non-null criteriaId or selectedValue sorts after a null one.
	 */
	@Override
	public int compareTo( DataRequestCriteria o ) {

		int result = -1;
		
		if ( ( this.getColumnId() != null ) && ( o.getColumnId() != null ) ) {
			result = this.getColumnId().compareTo( o.getColumnId() );
		} else if ( ( this.getColumnId() == null ) && ( o.getColumnId() != null ) ) {
			result = 1;
		} else if ( ( this.getColumnId() == null ) && ( o.getColumnId() == null ) ) {
			result = 0;
		}

		if ( result != 0 ) {
			// already determined - no need to continue - just return...
			return result;
		}

		// When this criteriaId is null and the other is not, this sorts first; when both are null the
		// comparison falls through to the selected value.
		if ( this.getCriteriaId() != null ) {
			if ( o.getCriteriaId() == null ) {
				result = 1;
				return result;
			} else {
				result = this.getCriteriaId().compareTo( o.getCriteriaId() );
			}
		} else if ( o.getCriteriaId() != null ) {
			result = -1;
		}

		if ( result != 0 ) {
			// already determined - no need to continue - just return...
			return result;
		}

		if ( this.getSelectedValue() != null ) {
			if ( o.getSelectedValue() == null ) {
				result = 1;
				return result;
			} else {
				result = this.getSelectedValue().compareTo( o.getSelectedValue() );
			}
		} else if ( o.getSelectedValue() != null ) {
			result = -1;
		}

		return result;

	}

}
