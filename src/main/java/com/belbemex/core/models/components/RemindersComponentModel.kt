/*
 * Reminders component whose JSON carries a list of reminder instances, each holding context ids, a
 * nested Reminder definition, repeat, schedule and status enums, an end-date string and a schedule
 * pattern of integers. All fields are vals, so code can read them but not reassign them.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.BaseEntity
import com.belbemex.core.models.base.ComponentData

/**
 * Only the no-argument constructor exists here, with no constructor taking an existing
 * ComponentData.
 */
class RemindersComponentModel : ComponentData() {

    @JsonProperty("ReminderInstanceSearchResults")
    val reminderInstanceSearchResults: ArrayList<ReminderInstanceSearchResults> = ArrayList()


    class ReminderInstanceSearchResults {
        @JsonProperty("ContextId")
        val contextId: String? = null

        @JsonProperty("ContextProvider")
        val contextProvider: String? = null

        @JsonProperty("Deleted")
        val deleted: Boolean? = null

        @JsonProperty("Id")
        val id: String? = null

        @JsonProperty("ReminderDefinition")
        val reminderDefinition: Reminder? = null

        @JsonProperty("ReminderDefinitionId")
        val reminderDefinitionId: String? = null

        @JsonProperty("RepeatFrequency")
        val repeatFrequency: Int? = null

        @JsonProperty("RepeatType")
        val repeatType: RepeatType? = null

        @JsonProperty("ScheduleType")
        val scheduleType: ScheduleType? = null

        @JsonProperty("StatusType")
        val statusType: StatusType? = null

        @JsonProperty("UntilDate")
        val untilDate: String? = null

        // Starts empty rather than null, so callers can iterate it when the key is absent.
        @JsonProperty("SchedulePattern")
        val schedulePattern: ArrayList<Int> = ArrayList()
    }

    class Reminder : BaseEntity() {

        @JsonProperty("Content")
        val content: String? = null

        @JsonProperty("Description")
        val description: String? = null

        @JsonProperty("HubID")
        val hubID: String? = null

        @JsonProperty("Title")
        val title: String? = null

        @JsonProperty("Classifications")
        val classifications: ArrayList<String> = ArrayList()
    }

    /**
     * Each value equals the constant's ordinal, for example Weekly is 2 both ways; reordering the
     * constants would break that match.
     */
    enum class RepeatType(val value: Int) {
        Hourly(0),
        Daily(1),
        Weekly(2)
    }

    enum class ScheduleType(val value: Int) {
        Auto(0),
        Scheduled(1)
    }

    enum class StatusType(val value: Int) {
        Ongoing(0),
        UntilDate(1)
    }
}
