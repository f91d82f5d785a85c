/*
 * Holds the patient rows returned for a worklist and sorts them in place by a column's first
 * value, by last-viewed date, or by surname. Each sort passes the list from getPatientData to
 * Collections.sort, so that list must be non-null and modifiable. Column sorting takes its
 * direction as an argument. Date and surname sorting read their direction from fields that the
 * constructor sets to descending and NO.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * These two keys are skipped when the object is read and left out when it is written.
 */
@JsonIgnoreProperties(value = {"generalPatientList", "TotalResults"})
public class WorklistDataResults {

    @JsonProperty("PatientData")
    private List<PatientData> patientData;

    @JsonProperty("WorklistId")
    private String worklistId;

    private ColumnDefinition.Sort lastViewedDateSort;

    private ColumnDefinition.Sort surnameSort;

    // With these defaults, date sorting starts newest-first, and surname sorting starts ascending
    // because only DESCENDING reverses it.
    public WorklistDataResults() {
        setSurnameSort(ColumnDefinition.Sort.NO);
        setLastViewedDateSort(ColumnDefinition.Sort.DESCENDING);
    }

    public ColumnDefinition.Sort getLastViewedDateSort() {
        return lastViewedDateSort;
    }

    public List<PatientData> getPatientData() {
        return patientData;
    }

    public ColumnDefinition.Sort getSurnameSort() {
        return surnameSort;
    }

    public String getWorklistId() {
        return worklistId;
    }

    public void setLastViewedDateSort(ColumnDefinition.Sort lastViewedDateSort) {
        this.lastViewedDateSort = lastViewedDateSort;
    }

    public void setPatientData(List<PatientData> patientData) {
        this.patientData = patientData;
    }

    public void setSurnameSort(ColumnDefinition.Sort surnameSort) {
        this.surnameSort = surnameSort;
    }

    public void setWorklistId(String worklistId) {
        this.worklistId = worklistId;
    }

    public void sortPatientData(final ColumnDefinition columnDefinition, final ColumnDefinition.Sort sort) {
        Collections.sort(getPatientData(), new Comparator<PatientData>() {
            @Override
            public int compare(PatientData patient1, PatientData patient2) {

                int order = 0;

                // NO restores the default order, so columnDefinition may be null in this case.
                // Example: default orders 3 and 5 give -2, so the first row stays ahead.
                if (sort == ColumnDefinition.Sort.NO) {
                    order = (patient1.getDefaultOrder() - patient2.getDefaultOrder());
                } else {
                    String columnId = columnDefinition.getColumnId();
                    String colData1 = getPatientSortString(patient1, columnId);
                    String colData2 = getPatientSortString(patient2, columnId);
                    // Comparison ignores case, so "smith" and "Smith" tie. Rows with no value
                    // compare as "" and go first when ascending.
                    order = String.CASE_INSENSITIVE_ORDER.compare(colData1, colData2);

                    if (sort == ColumnDefinition.Sort.DESCENDING) {
                        order = -order;
                    }
                }

                return order;
            }
        });
    }

    // Nulls and rows without a date rank lowest, so they come first when ascending. Descending
    // negates the result and moves them last.
    public void sortPatientDataByLastViewedDate() {

        Collections.sort(getPatientData(), new Comparator<PatientData>() {
            @Override
            public int compare(PatientData patient1, PatientData patient2) {

                // This -1 stands when only patient1 is null, or when only patient1 lacks a date.
                int order = -1;

                if (patient1 == null || patient2 == null) {
                    if (patient1 != null) {
                        order = 1;
                    } else if (patient2 == null) {
                        order = 0;
                    }
                } else if (patient1.getLastViewedDate() == null && patient2.getLastViewedDate() == null) {
                    order = 0;
                } else if (patient1.getLastViewedDate() != null) {
                    if (patient2.getLastViewedDate() != null) {
                        // Example: patient1 has a date and patient2 has none, which gives 1; under
                        // the default DESCENDING that becomes -1, so the dated row comes first.
                        order = patient1.getLastViewedDate().compareTo(patient2.getLastViewedDate());
                    } else {
                        // No last viewed date for patient2
                        order = 1;
                    }
                }

                if (getLastViewedDateSort() == ColumnDefinition.Sort.DESCENDING) {
                    order = -order;
                }

                return order;
            }
        });
    }

    // A surname that is null, missing or only whitespace ranks lowest. Real surnames are compared
    // case-sensitively, unlike the column sort, so "de Vries" sorts after "Smith".
    public void sortPatientDataBySurname() {
        Collections.sort(getPatientData(), new Comparator<PatientData>() {
            @Override
            public int compare(PatientData patient1, PatientData patient2) {

                int order = 0;

                if (patient1 == null || patient2 == null) {
                    if (patient1 != null) {
                        order = 1;
                    } else if (patient2 != null) {
                        order = -1;
                    }
                } else if (patient1.getDemographicData() == null && patient2.getDemographicData() == null ||
                        (patient1.getDemographicData() == null || patient1.getDemographicData().getSurname() == null || patient1.getDemographicData().getSurname().trim().isEmpty()) &&
                                (patient2.getDemographicData() == null || patient2.getDemographicData().getSurname() == null || patient2.getDemographicData().getSurname().trim().isEmpty())) {
                    // Neither patient has a surname
                    order = 0;
                } else if (patient1.getDemographicData() == null || patient1.getDemographicData().getSurname() == null || patient1.getDemographicData().getSurname().trim().isEmpty()) {
                    order = -1;
                } else if (patient2.getDemographicData() == null || patient2.getDemographicData().getSurname() == null || patient2.getDemographicData().getSurname().trim().isEmpty()) {
                    order = 1;
                } else {
                    order = patient1.getDemographicData().getSurname().compareTo(patient2.getDemographicData().getSurname());
                }

                // The default NO is not DESCENDING, so this sort runs ascending and does not fall
                // back to the default order.
                if (getSurnameSort() == ColumnDefinition.Sort.DESCENDING) {
                    order = -order;
                }

                return order;
            }
        });
    }


    // Returns the first value stored for the column. It returns "" when the column is absent, its
    // list is empty or the first entry is null. getColumnDataMap must return a non-null map.
    private String getPatientSortString(PatientData data, String colID) {

        String sortString = "";

        List<String> columnValues = data.getColumnDataMap().get(colID);

        if (columnValues != null && !columnValues.isEmpty()) {
            String firstValue = columnValues.get(0);

            if (firstValue != null) {
                sortString = firstValue;
            }
        }

        return sortString;
    }
}
