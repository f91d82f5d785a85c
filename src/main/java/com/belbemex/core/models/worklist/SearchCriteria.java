/*
 * Holds one search criterion read from JSON, with its id, content, default value, the values a
 * user may pick, whether several may be picked, and whether it is mandatory. The class only stores
 * these values, and each capitalised JSON key maps onto a field. The "mandatory" name is ignored,
 * so the property name that Jackson derives from the isMandatory() getter is neither written nor
 * expected, and "IsMandatory" is the key that carries the flag.
 */
package com.belbemex.core.models.worklist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties({"mandatory"})
public class SearchCriteria {

    // Boxed Boolean, so a missing key stays null, which is different from an explicit false.
    @JsonProperty("AllowAvailableValuesMultiselect")
    private Boolean allowAvailableValuesMultiselect;

    @JsonProperty("AvailableValues")
    private List<String> availableValues;

    @JsonProperty("CriteriaContent")
    private String criteriaContent;

    @JsonProperty("CriteriaId")
    private String criteriaId;

    @JsonProperty("DefaultValue")
    private String defaultValue;

    // Primitive boolean, so a missing "IsMandatory" key reads as false.
    @JsonProperty("IsMandatory")
    private boolean isMandatory;

    public Boolean getAllowAvailableValuesMultiselect() {
        return allowAvailableValuesMultiselect;
    }

    public void setAllowAvailableValuesMultiselect(Boolean allowAvailableValuesMultiselect) {
        this.allowAvailableValuesMultiselect = allowAvailableValuesMultiselect;
    }


    public List<String> getAvailableValues() {
        return availableValues;
    }

    public void setAvailableValues(List<String> availableValues) {
        this.availableValues = availableValues;
    }


    public String getCriteriaContent() {
        return criteriaContent;
    }

    public void setCriteriaContent(String criteriaContent) {
        this.criteriaContent = criteriaContent;
    }


    public String getCriteriaId() {
        return criteriaId;
    }

    public void setCriteriaId(String criteriaId) {
        this.criteriaId = criteriaId;
    }


    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }


    public boolean isMandatory() {
        return isMandatory;
    }

    // Writes the same field that isMandatory() reads.
    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

}
