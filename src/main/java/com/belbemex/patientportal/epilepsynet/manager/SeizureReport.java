/*
 * Holds the answers of one seizure report as public fields, one per question. Jackson serializes
 * every field marked @JsonProperty under its Java field name. Each DataField annotation also pairs
 * a field with a data dictionary item path and a name for BaseReportManager. Yes/no answers are
 * boxed Booleans, so an unanswered item can stay null, which is distinct from false.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.patientportal.epilepsynet.BaseReportManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Keep
public class SeizureReport extends BaseReportManager.Data {
    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsysingleseizurestatus", value = "SingleSeizureStatus")
    public Boolean singleSeizureStatus = true;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizuredate", value = "SeizureDateTime")
    public Date seizureDataTime;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsytriggerdescription", value = "TriggerDescription")
    public ArrayList<String> triggerDescription;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizuredoingattime", value = "SeizureDoingAtTime")
    public List<String> seizureDoingAtTime;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizuretype", value = "SeizureType")
    public ArrayList<String> seizureType;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizureduration", value = "SeizureDuration")
    public List<String> seizureDuration;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizureloseawareness", value = "SeizureLoseAwareness")
    public Boolean seizureLoseAwareness;

    @JsonProperty
    public Integer seizureClusteredTimes;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurebacktonormalduration", value = "SeizureBackToNormalDuration")
    public String seizureBactToNormalDuration;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurerescuemedsneededstatus", value = "SeizureRescueMedsNeededStatus")
    public Boolean seizureRescueMedsNeededStatus;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurevideocaptured", value = "SeizureVideoCaptured")
    public Boolean seizureVideoCaptured;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizuremissedmeds", value = "SeizureMissedMeds")
    public Boolean seizureMissedMeds;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizuremissedmedsreason", value = "SeizureMissedMedsReason")
    public String seizureMissedMedsReason;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurenewmeds", value = "SeizureNewMeds")
    public Boolean seizureNewMeds;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurenewmedsnotes", value = "SeizureNewMedsNotes")
    public String newMedOthers;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurewitnesspresent", value = "SeizureWitnessPresent")
    public Boolean seizureWitnessPresent;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurewhowitnessed", value = "SeizureWhoWitnessed")
    public ArrayList<String> seizureWhoWitnessed;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurehelpneeded", value = "SeizureHelpNeeded")
    public List<String> seizureHelpNeeded;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizureinjuryyourself", value = "SeizureInjuryYourself")
    public List<String> seizureInjuryYourself;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizureotherillness", value = "SeizureOtherIllness")
    public List<String> seizureOtherIllness;

    @JsonProperty
    @BaseReportManager.DataField(ddi = "datadictionaryitems/epilepsyseizurenotes", value = "SeizureNotes")
    public String seizureNotes;
}
