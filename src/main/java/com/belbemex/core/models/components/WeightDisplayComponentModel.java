/*
 * Extends the label model with one integer conversionType bound to the JSON key "ConversionType".
 * No default is applied, so it reads 0 until set.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class WeightDisplayComponentModel extends LabelModel {

    @JsonProperty("ConversionType")
    private int conversionType;


    public WeightDisplayComponentModel()
    {
        super();
    }

    public int getConversionType() {
        return conversionType;
    }

    public void setConversionType(int conversionType) {
        this.conversionType = conversionType;
    }

    protected WeightDisplayComponentModel(ComponentData data)
    {
        super(data);
    }
}
