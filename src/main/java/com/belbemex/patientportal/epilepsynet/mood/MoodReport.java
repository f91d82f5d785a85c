/*
 * Holds one report's answers: an integer from the slider, two affect floats from the grid, and the
 * submit time. Each field is a Jackson property tagged with a DataField name and ddi path, and
 * @Keep stops code shrinking from removing the class.
 */
package com.belbemex.patientportal.epilepsynet.mood;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;

import java.util.Date;

@Keep
public class MoodReport extends BaseReportManager.Data {
    @JsonProperty
    @BaseReportManager.DataField(value = "Mood", ddi = "datadictionaryitems/epilepsymoodvalue")
    public int mood;

    /**
     * Both affect fields hold NaN from the recorder's onCreate until the grid reports a value.
     */
    @JsonProperty
    @BaseReportManager.DataField(value = "PositiveNegativeAffect", ddi = "datadictionaryitems/epilepsymoodpositivenegativeaffect")
    public float positiveNegativeAffect;

    @JsonProperty
    @BaseReportManager.DataField(value = "EnergyAffect", ddi = "datadictionaryitems/epilepsymoodenergyaffect")
    public float energyAffect;

    @JsonProperty
    @BaseReportManager.DataField(value = "MoodDateTime", ddi = "datadictionaryitems/epilepsymooddatetime")
    public Date moodDateTime;
}
