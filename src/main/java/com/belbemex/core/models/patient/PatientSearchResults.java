/*
 * Wraps one patient search response: the criteria the search ran with and its list of result rows,
 * bound from CriteriaUsed and SearchResults. Either field stays null when its JSON key is absent.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PatientSearchResults
{

	@JsonProperty("CriteriaUsed")
	private PatientSearchCriteria criteriaUsed;
	@JsonProperty("SearchResults")
	private List<PatientSearchResult> searchResults;

	public PatientSearchCriteria getCriteriaUsed()
	{
		return criteriaUsed;
	}

	public List<PatientSearchResult> getSearchResults()
	{
		return searchResults;
	}

	public void setCriteriaUsed(PatientSearchCriteria criteriaUsed)
	{
		this.criteriaUsed = criteriaUsed;
	}

	public void setSearchResults(List<PatientSearchResult> searchResults)
	{
		this.searchResults = searchResults;
	}
}
