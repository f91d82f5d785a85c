/*
 * Holds a communication-preference response that Jackson deserializes, and converts its
 * preferences between two shapes. The response carries a success flag, a message and a
 * PatientPreferences block whose Preferences list is a flat set of id/path/type/value entries.
 * getPreferencePathObjects groups those entries by path into a PreferencePathObjects tree of
 * booleans and provider lists. getPreferenceFlatMaps turns such a tree back into flat entries and
 * fills missing ids from the companion constants. The two methods share no state, so they can be
 * called in either order.
 */
package com.belbemex.core.models.components

import com.fasterxml.jackson.annotation.JsonProperty
import com.belbemex.core.models.base.ComponentData

class CommPrefComponentModel : ComponentData {
    /**
     * Backing fields are private and read through the annotated getters, which carry the same JSON
     * names.
     */
    @JsonProperty("IsSuccessful")
    private var _isSuccessful: Boolean? = null
    @JsonProperty("Message")
    private var _message: String? = null
    @JsonProperty("PatientPreferences")
    private var _patientPreferences: PatientPreferences? = null

    @JsonProperty("IsSuccessful")
    fun isSuccessful(): Boolean? {
        return _isSuccessful
    }

    @JsonProperty("Message")
    fun getMessage(): String? {
        return _message
    }

    @JsonProperty("PatientPreferences")
    fun getPatientPreferences(): PatientPreferences? {
        return _patientPreferences
    }

    constructor()
    /**
     * Property initializers run after the super constructor, so the response fields of this class
     * stay null here.
     */
    constructor(componentData: ComponentData) : super(componentData) {}

    class PatientPreferences {
        @JsonProperty("Meta")
        private var _meta: Meta? = null
        @JsonProperty("PreferenceType")
        private var _preferenceType: PreferenceType? = null
        /**
         * Unlike the other fields, this list is public and mutable, so it can be read or replaced
         * directly.
         */
        @JsonProperty("Preferences")
        var preferences: List<Preference>? = null

        @JsonProperty("Meta")
        fun getMeta(): Meta? {
            return _meta
        }

        @JsonProperty("PreferenceType")
        fun getPreferenceType(): PreferenceType? {
            return _preferenceType
        }
    }

    class Meta {
        @JsonProperty("CreatedDate")
        private var _createdDate: String? = null
        @JsonProperty("DetailId")
        private var _detailId: String? = null
        @JsonProperty("Network")
        private var _network: String? = null
        @JsonProperty("PatientNumber")
        private var _patientNumber: String? = null
        @JsonProperty("TenancyId")
        private var _tenancyId: String? = null
        @JsonProperty("UpdatedDate")
        private var _updatedDate: String? = null

        @JsonProperty("CreatedDate")
        fun getCreatedDate(): String? {
            return _createdDate
        }

        @JsonProperty("DetailId")
        fun getDetailId(): String? {
            return _detailId
        }

        @JsonProperty("Network")
        fun getNetwork(): String? {
            return _network
        }

        @JsonProperty("PatientNumber")
        fun getPatientNumber(): String? {
            return _patientNumber
        }

        @JsonProperty("TenancyId")
        fun getTenancyId(): String? {
            return _tenancyId
        }

        @JsonProperty("UpdatedDate")
        fun getUpdatedDate(): String? {
            return _updatedDate
        }
    }

    class PreferenceType {
        @JsonProperty("Code")
        private var _code: String? = null
        @JsonProperty("Display")
        private var _display: String? = null
        @JsonProperty("System")
        private var _system: String? = null

        @JsonProperty("Code")
        fun getCode(): String? {
            return _code
        }

        @JsonProperty("Display")
        fun getDisplay(): String? {
            return _display
        }

        @JsonProperty("System")
        fun getSystem(): String? {
            return _system
        }
    }

    class Preference {
        @JsonProperty("Id")
        var id: String? = null

        @JsonProperty("Path")
        var path: String? = null

        @JsonProperty("Type")
        var type: String? = null

        @JsonProperty("Value")
        var value: String? = null

    }

    /**
     * Structured view of the preferences: two boolean switches, a list of named notification
     * types, and ordered SMS and email providers whose list position becomes the [index] in the
     * flat path. A default instance has false switches with null ids and empty lists.
     */
    data class PreferencePathObjects(
        var postalCorrespondence: Accessibility = Accessibility(),
        var enableNotifications: Accessibility = Accessibility(),
        var notificationType: ArrayList<Accessibility.NotificationType> = arrayListOf(),
        var sms: ArrayList<Accessibility.NotificationType.Provider> = arrayListOf(),
        var email: ArrayList<Accessibility.NotificationType.Provider> = arrayListOf(),
    ) {
        data class Accessibility(
            var id: String? = null,
            var value: Boolean = false,
        ) {
            data class NotificationType(
                var id: String? = null,
                var type: String? = null,
                var enabled: Boolean = false,
            ) {
                data class Provider(
                    var id: String? = null,
                    var value: String? = null,
                )
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    companion object {
        /**
         * Fallback ids used when the matching structured entry has a null id; notification types
         * have no fallback and keep a null id.
         */
        private const val PREF_POSTAL_ID = "A54B0D7B-02FF-4ED8-9D66-1D8C38FBF765"
        private const val PREF_NOTIFICATIONS_ID = "AC347885-773D-4E87-8B89-A45F3941A480"
        private const val PREF_SMS_ID = "A7D6B194-9535-40B4-A8A0-AE10DC2254D0"
        private const val PREF_EMAIL_ID = "9E0B2C17-40F5-4F98-908F-2ABF8BA038AB"
    }

    /**
     * Emits entries in a fixed order: postal, notifications, each notification type, then SMS,
     * then email. Boolean values go through Boolean.toString, so they are "true" or "false".
     */
    fun getPreferenceFlatMaps(pathObjects: PreferencePathObjects): List<Preference> {
        val flatPreferenceList = mutableListOf<Preference>()

        val postalCv = pathObjects.postalCorrespondence
        val postalCvPreference = Preference().apply {
            id = postalCv.id ?: PREF_POSTAL_ID
            path = "PostalCorrespondence"
            type = "boolean"
            value = postalCv.value.toString()
        }
        flatPreferenceList.add(postalCvPreference)

        val enableMsg = pathObjects.enableNotifications
        val enableMsgPreference = Preference().apply {
            id = enableMsg.id ?: PREF_NOTIFICATIONS_ID
            path = "EnableNotifications"
            type = "boolean"
            value = enableMsg.value.toString()
        }
        flatPreferenceList.add(enableMsgPreference)

        // A null type yields the path "NotificationType.null".
        val messageTypePreferenceList = pathObjects.notificationType.map {
            Preference().apply {
                id = it.id
                path = "NotificationType.${it.type}"
                type = "boolean"
                value = it.enabled.toString()
            }
        }
        flatPreferenceList.addAll(messageTypePreferenceList)

        // The index comes from list position, so the second SMS provider gets the path
        // NotificationMethod.SMS[1]; a null provider value stays null.
        val smsPreferenceList = pathObjects.sms.withIndex().map { iterator ->
            Preference().apply {
                id = iterator.value.id ?: PREF_SMS_ID
                path = "NotificationMethod.SMS[${iterator.index}]"
                type = "string"
                value = iterator.value.value
            }
        }
        flatPreferenceList.addAll(smsPreferenceList)

        val emailPreferenceList = pathObjects.email.withIndex().map {
            Preference().apply {
                id = it.value.id ?: PREF_EMAIL_ID
                path = "NotificationMethod.Email[${it.index}]"
                type = "string"
                value = it.value.value
            }
        }
        flatPreferenceList.addAll(emailPreferenceList)

        return flatPreferenceList
    }

    /**
     * Exact paths are checked first, then substrings, so a path that holds both NotificationType
     * and NotificationMethod counts as a type. Unmatched paths are dropped, and repeated switch
     * paths overwrite earlier ones, so the last one wins.
     */
    fun getPreferencePathObjects(preferences: List<Preference>): PreferencePathObjects {
        val container = PreferencePathObjects()
        preferences.forEach {
            if (it.path == "PostalCorrespondence") {
                // String.toBoolean is true only for "true", ignoring case, so "yes" gives false; a
                // null value makes !! throw NullPointerException.
                container.postalCorrespondence = PreferencePathObjects.Accessibility(it.id, it.value?.toBoolean()!!)
            } else if (it.path == "EnableNotifications") {
                container.enableNotifications = PreferencePathObjects.Accessibility(it.id, it.value?.toBoolean()!!)
            } else if (it.path?.contains("NotificationType") == true) {
                // Only the segment after the first dot is kept, e.g.
                // "NotificationType.Reminder.Extra" gives the type "Reminder"; a path without a
                // dot is skipped.
                val splitPath = it.path!!.split(".")
                if (splitPath.count() > 1) {
                    container.notificationType.add(
                        PreferencePathObjects.Accessibility.NotificationType(
                            id = it.id,
                            type = splitPath[1],
                            enabled = it.value?.toBoolean()!!
                        )
                    )
                }
            } else if (it.path?.contains("NotificationMethod") == true) {
                val provider = PreferencePathObjects.Accessibility.NotificationType.Provider(
                    id = it.id,
                    value = it.value
                )
                // The [n] index in the path is ignored and providers are appended in the order the
                // entries arrive, so input order sets the index on the way back. A path matching
                // neither SMS nor Email is dropped.
                if (it.path!!.contains("SMS")) {
                    container.sms.add(provider)
                } else if (it.path!!.contains("Email")) {
                    container.email.add(provider)
                }
            }
        }

        return container
    }
}
