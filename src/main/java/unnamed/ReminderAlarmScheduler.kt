/*
 * Keeps exact wake-up alarms for the patient's reminders in step with the reminder list that comes
 * from the server. syncReminders compares the server list with the stored copy and cancels the
 * alarms of reminders that changed or are no longer sent. It then turns each new or changed
 * reminder into one alarm per hour or weekday, each with its own request code, and saves the
 * resulting state as JSON through PatientPreferences; the constructor loads it back.
 * scheduleReminder and rescheduleAll later work out the next trigger time for a stored request
 * code and set the alarm again. Every alarm is set or cancelled through PendingIntents that differ
 * only by request code, so each code must stay unique across all stored reminders.
 */
package unnamed

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.graphnethealth.mygmphr.R
import com.belbemex.core.communication.ApiTask
import com.belbemex.core.communication.api.reminders.GetReminders
import com.belbemex.core.communication.api.reminders.GetRemindersRequest
import com.belbemex.core.helpers.DateUtils
import com.belbemex.core.helpers.LogUtil
import com.belbemex.core.helpers.fromJson
import com.belbemex.core.helpers.toJson
import com.belbemex.core.models.components.RemindersComponentModel
import com.belbemex.patientportal.configuration.PatientPreferences
import com.belbemex.patientportal.receiver.PatientRemindersReceiver
import com.belbemex.patientportal.service.PatientRemindersFgService
import java.util.Calendar

// Alarm Manager Scheduler for user reminders
class ReminderAlarmScheduler(private val context: Context, initChannel: Boolean = false) {

    // region private class
    private data class UniqueRequestMapData(val uniqueRequestCode: Int,
                                            val repeatType: Int,
                                            val frequencyValue: Int,
                                            var alarmTimeInMillis: Long,
                                            val switchPredefinedHourToRunEveryCycle: Boolean)

    /**
     * Links one reminder id to every alarm request code created for it, so all of that reminder's
     * alarms can be found and cancelled together.
     */
    private data class NotificationMapData(
        val uniqueId: String,
        val uniqueRequestMap: ArrayList<UniqueRequestMapData>)

    /**
     * Whole persisted state, written to and read from preferences as JSON. data holds the last
     * reminder list received from the server and is the baseline the next sync compares against;
     * lastUpdatedDate is set on every sync and cleared by cancelAllAlarms.
     */
    private data class RemindersData(
        var data: ArrayList<RemindersComponentModel.ReminderInstanceSearchResults> = ArrayList(),
        var notificationMap: ArrayList<NotificationMapData> = ArrayList(),
        var lastUpdatedDate: String? = null)

    /**
     * Maps a frequency count to its slots: hours of the day for daily reminders, Calendar
     * day-of-week numbers for weekly ones. The count must match the list length for the bounds
     * checks in syncReminders to hold.
     */
    private data class RepeatFrequency(
        val frequency: Int,
        val times: ArrayList<Int>
    )
    // endregion

    // region private properties
    private val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Storage for the JSON form of remindersData; persistReminders is the only writer in this
     * class.
     */
    private val configStore: PatientPreferences = PatientPreferences(context)

    // Hours of the day used for each daily frequency
    private val dailyRepeatFrequencies: ArrayList<RepeatFrequency> = arrayListOf(
        RepeatFrequency(1, arrayListOf(12)),
        RepeatFrequency(2, arrayListOf(10,15)),
        RepeatFrequency(3, arrayListOf(10,15,19)),
        RepeatFrequency(4, arrayListOf(9,12,15,18)),
        RepeatFrequency(5, arrayListOf(9,11,14,17,19)),
    )

    // Calendar days of week used for each weekly frequency
    private val weeklyRepeatFrequencies: ArrayList<RepeatFrequency> = arrayListOf(
        RepeatFrequency(1, arrayListOf(2)),
        RepeatFrequency(2, arrayListOf(2,5)),
        RepeatFrequency(3, arrayListOf(2,4,6)),
        RepeatFrequency(4, arrayListOf(2,3,5,6)),
        RepeatFrequency(5, arrayListOf(2,3,4,5,6)),
    )

    /**
     * In-memory copy of the stored state. Each method that changes it calls persistReminders, so
     * the stored JSON and the alarms actually set stay in step.
     */
    private var remindersData: RemindersData = RemindersData()

    /**
     * Creates the high-importance notification channel only when asked and only on API 26 and
     * above, where channels exist; then restores any saved state so cancel and reschedule calls
     * can find earlier request codes.
     */
    init {
        if (initChannel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val id = context.resources.getString(R.string.notification_channel_id)
                val name = context.resources.getString(R.string.notification_channel_name)
                val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                channel.lightColor = Color.GREEN
                notificationManager.createNotificationChannel(channel)
            }
        }

        // Retrieve saved local reminders data
        val localReminders = configStore.getLocalReminders()
        // With nothing saved, the empty default state stays, so a first run starts with no known
        // alarms.
        if (localReminders != null) {
            remindersData = localReminders.fromJson(RemindersData::class.java)
        }
    }
    // endregion

    // region companion
    companion object {

    }
    // endregion

    // region private methods
    /**
     * Sets up a new alarm
     */
    private fun scheduleAlarm(
        requestCode:Int,
        frequencyValue: Int,
        alarmTime: Long,
        reminder: RemindersComponentModel.ReminderInstanceSearchResults,
        switchPredefinedHourToRunEveryCycle: Boolean)
    {
        // Logs each alarm as it is set, with its trigger time formatted as a 12-hour clock time
        // plus AM/PM, to help trace scheduling.
        LogUtil.debugWithTag(ReminderAlarmScheduler::class.java.name, "Alarm created: request code -> $requestCode, " +
                "schedule type -> ${reminder.scheduleType}, " +
                "repeat type -> ${reminder.repeatType}, " +
                "status type -> ${reminder.statusType}, " +
                "until date -> ${reminder.untilDate}, trigger time -> " +
                "${DateUtils.formatMillis(alarmTime, "dd/MM/yyyy hh:mm aa")}"
        )

        // The receiving component gets everything it needs from these extras, including the
        // request code and repeat values that scheduleReminder takes to set up the next
        // occurrence.
        val intent = Intent()
        // Reminder id under a key read from resources; scheduleReminder looks the reminder up
        // again by this id.
        intent.putExtra(context.resources.getString(R.string.notification_unique_id_key), reminder.id)
        // Request code, so the alarm can be identified and set again under the same code.
        intent.putExtra(context.resources.getString(R.string.notification_unique_request_code_key), requestCode)
        // Repeat type as its int value, the same form stored in UniqueRequestMapData and compared
        // in scheduleReminder.
        intent.putExtra(context.resources.getString(R.string.notification_current_repeat_type_key), reminder.repeatType?.value)
        intent.putExtra(context.resources.getString(R.string.notification_current_frequency_type_key), reminder.repeatFrequency)
        intent.putExtra(context.resources.getString(R.string.notification_frequency_value_key), frequencyValue)
        // Says whether the frequency value is an hour offset from now rather than a fixed hour of
        // the day.
        intent.putExtra(context.resources.getString(R.string.notification_switch_predefined_hour_cycle_key), switchPredefinedHourToRunEveryCycle)
        // True only for reminders whose status is Ongoing.
        intent.putExtra(context.resources.getString(R.string.notification_is_status_ongoing_key), reminder.statusType == RemindersComponentModel.StatusType.Ongoing)
        intent.putExtra(context.resources.getString(R.string.notification_until_date_key), reminder.untilDate)
        // Trigger time in epoch milliseconds, the same value passed to the alarm manager below.
        intent.putExtra(context.resources.getString(R.string.notification_trigger_time_key), alarmTime)
        intent.putExtra(context.resources.getString(R.string.notification_title_key), reminder.reminderDefinition?.title)
        intent.putExtra(context.resources.getString(R.string.notification_desc_key), reminder.reminderDefinition?.description)
        // Title, description and content are null-safe; a reminder without a definition sends null
        // extras.
        intent.putExtra(context.resources.getString(R.string.notification_content_key), reminder.reminderDefinition?.content)

        // From API 26 the alarm starts a foreground service; on older versions it sends a
        // broadcast to the receiver. cancelAlarm must choose the same target for the same version,
        // or the PendingIntent it builds will not match this one.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Intent matching ignores extras, so two alarms can only be told apart by component
            // and request code; the request code passed here is what makes each alarm distinct.
            intent.setClass(context, PatientRemindersFgService::class.java)

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // code, so rescheduling a code carries the new trigger time and values.
            PendingIntent.getForegroundService(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            // Explicit broadcast to the receiver class for devices below API 26.
            intent.setClass(context, PatientRemindersReceiver::class.java)

            PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device; the AllowWhileIdle variant lets it
        // fire in Doze. One call sets one single alarm, so each repeat has to be set again through
        // scheduleReminder.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            alarmTime,
            pendingIntent
        )
    }

    /**
     *  Gets the next daily time based on given hourOfTheDay
     */
    private fun nextDailyTime(hourOfTheDay: Int):Long {
        // Starts from now and moves to hourOfTheDay:00:00 today; milliseconds are left as they
        // were.
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(System.currentTimeMillis())

        // Example: called at 14:20 with 12 gives today 12:00:00, which is earlier than now.
        calendar[Calendar.HOUR_OF_DAY] = hourOfTheDay
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        // Taken after the target is built, so it is at least as late as the instant the target was
        // derived from.
        val currentTime = Calendar.getInstance()

        // Tomorrow
        if (calendar.before(currentTime)) {
            // So the 12:00 target from the example becomes 12:00 tomorrow; a target still ahead
            // today is returned unchanged.
            calendar.add(Calendar.DATE, 1)
        }

        // Epoch milliseconds in the device's default time zone.
        return calendar.timeInMillis
    }

    /**
     * Two modes. When runHourValuesEveryPeriod is set and an hour is given, the value is an offset
     * from the current hour. Otherwise it is a fixed hour of the day, or the next whole hour when
     * null.
     */
    private fun nextHourlyTime(hourOfTheDay: Int?, runHourValuesEveryPeriod: Boolean):Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(System.currentTimeMillis())

        if (runHourValuesEveryPeriod && hourOfTheDay != null) {
            // Calendar is lenient, so an hour past 23 rolls into the next day: at 22:40 with
            // offset 3, hour 25 becomes 01:00 tomorrow.
            calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] + hourOfTheDay
        }
        else {
            // Use the given hour of the day, or the next hour when none is given
            calendar[Calendar.HOUR_OF_DAY] = hourOfTheDay ?: (calendar[Calendar.HOUR_OF_DAY] + 1)
        }

        // Cuts the result to the top of the hour; at 14:20 with a null hour the result is 15:00:00
        // today.
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        // Only the fixed-hour mode can land in the past, because the offset and next-hour modes
        // always move forward from the current hour.
        if (!runHourValuesEveryPeriod && hourOfTheDay != null) {
            val currentTime = Calendar.getInstance()
            // Both times are built as hour:minute:second strings and compared through ClockTime.
            val currentTimeString = "${currentTime[Calendar.HOUR_OF_DAY]}:${currentTime[Calendar.MINUTE]}:${currentTime[Calendar.SECOND]}"
            val hourOfTheDayString = "$hourOfTheDay:00:00"

            // Example: at 14:20:05 a fixed hour of 9 gives 09:00 today, which compares as earlier,
            // so a day is added to give 09:00 tomorrow.
            val selectedTime = ClockTime(currentTimeString)

            val isBeforeCurrentTime = ClockTime(hourOfTheDayString) < selectedTime
            if (isBeforeCurrentTime) {
                // Add a day
                calendar.add(Calendar.DATE, 1)
            }
        }

        // Epoch milliseconds of the computed hour.
        return calendar.timeInMillis
    }

    /**
     * dayOfWeek is a Calendar constant, 1 for Sunday to 7 for Saturday; every weekly alarm fires
     * at noon.
     */
    private fun nextWeeklyTime(dayOfWeek: Int):Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(System.currentTimeMillis())

        // DAY_OF_WEEK uses the Calendar constants, Sunday = 1 to Saturday = 7. Setting it moves
        // within the current week, taken as starting on Sunday whatever the locale.
        calendar.firstDayOfWeek = Calendar.SUNDAY
        // Setting DAY_OF_WEEK keeps the current week, so the day can fall before today.
        calendar[Calendar.DAY_OF_WEEK] = dayOfWeek
        calendar[Calendar.HOUR_OF_DAY] = 12 // noon
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        // Reference point for deciding whether this week's slot has already passed.
        val currentTime = Calendar.getInstance()

        // Ignore selected week if it's a past day of week and change to the same day of week for next week
        // Otherwise, set returns a time on the current week
        return if (calendar.before(currentTime)) {
            // Move from today to the selected day of week in the following week
            val dayOfWeekTime = 7 - currentTime[Calendar.DAY_OF_WEEK] + dayOfWeek
            // Example: on Wednesday (4) with Monday (2) as target, this Monday noon has passed, so
            // 7 - 4 + 2 = 5 days are added and the result is next Monday. On Sunday after noon
            // with Sunday as target the result is 7 days ahead.
            currentTime.add(Calendar.DATE, dayOfWeekTime)
            currentTime[Calendar.HOUR_OF_DAY] = 12
            currentTime[Calendar.MINUTE] = 0
            currentTime[Calendar.SECOND] = 0

            // Returns the adjusted copy of now rather than calendar, with the time reset to noon.
            currentTime.timeInMillis
        }
        else {
            // This week's slot is still ahead, so it is used as is.
            calendar.timeInMillis
        }
    }

    /**
     * Saves the data to local storage, or clears it when there are no reminders
     */
    private fun persistReminders() {
        // An empty reminder list stores null instead of JSON, so the constructor starts from a
        // fresh state next time, even if notificationMap still has groups in memory.
        configStore.setLocalReminders(if(remindersData.data.size == 0) null else remindersData.toJson())
    }
    // endregion

    // region public methods
    /**
     * Stops the alarm matching the given request code
     */
    fun cancelAlarm(requestCode: Int) {
        // Builds a PendingIntent equal to the one scheduleAlarm made for this code: same component
        // and request code, and extras play no part in the match.
        var pendingIntent: PendingIntent? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(context, PatientRemindersFgService::class.java)
            // Service target on API 26 and above, matching scheduleAlarm.
            pendingIntent = PendingIntent.getForegroundService(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            // Broadcast target below API 26, matching scheduleAlarm.
            val intent = Intent(context, PatientRemindersReceiver::class.java)
            pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }

        if (pendingIntent != null) {
            // Cancel it.
            LogUtil.debugWithTag(ReminderAlarmScheduler::class.java.name, "Canceling alarm with request code " + requestCode.toString())
            // The alarm manager drops any alarm whose PendingIntent matches; a code with no alarm
            // set is simply a no-op.
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Stops all pending alarms saved by this class
     */
    fun cancelAllAlarms() {
        // Does nothing when no request codes are stored, so stored reminder data is only cleared
        // along with existing alarms.
        if(remindersData.notificationMap.size > 0) {
            for (reminderGroup in remindersData.notificationMap) {
                for(request in reminderGroup.uniqueRequestMap) {
                    cancelAlarm(request.uniqueRequestCode)
                }
            }
            // Clears the state after every known code has been cancelled; persistReminders then
            // stores null because the list is empty.
            remindersData.data.clear()
            remindersData.notificationMap.clear()
            remindersData.lastUpdatedDate = null
            persistReminders()
        }
    }

    /**
     * Fetches latest reminders and determines if they need to be rescheduled.
     */
    fun fetchReminders() {
        (context as? AppCompatActivity)?.let { activity ->
            val request = GetRemindersRequest()
            // The request is limited to the patient contexts held by the service locator.
            request.patientContexts = ServiceLocator.getInstance().getPatientContexts()
            // Runs only when the context is an AppCompatActivity; with any other context nothing
            // is fetched.
            GetReminders(request).callAsync(activity, object : ApiTask.ResultCallback<RemindersComponentModel>() {

                // A null result or a null reminder list leaves the stored state and alarms
                // unchanged.
                override fun onSuccess(result: RemindersComponentModel?) {
                    if(result != null) {
                        if(result.reminderInstanceSearchResults != null) {
                            // Normal sync without force, so only changed, new or removed reminders
                            // touch alarms.
                            syncReminders(result.reminderInstanceSearchResults!!)
                        }
                    }
                }

                // Errors are only printed; the stored alarms stay as they were.
                override fun handleError(statusCode: Int, body: String?, ex: Exception?): Boolean {
                    ex?.printStackTrace()

                    return true
                }
            })
        }
    }

    /**
     * Reschedules every stored alarm, keeping the stored time of alarms that are already due
     */
    fun rescheduleAll() {
        // Walks every stored request code, in the order kept in notificationMap.
        for (reminderGroup in remindersData.notificationMap) {
            for(request in reminderGroup.uniqueRequestMap) {
                // A stored time that is already due is passed on unchanged instead of being
                // recomputed. A future time gives null, so scheduleReminder works out the next
                // slot from now.
                val overrideAlarmTime =
                    if (request.alarmTimeInMillis <= System.currentTimeMillis())
                        request.alarmTimeInMillis
                    else
                        null

                // Each call cancels and sets its code again, and saves the state each time.
                scheduleReminder(
                    reminderGroup.uniqueId,
                    request.uniqueRequestCode,
                    request.repeatType,
                    request.frequencyValue,
                    request.switchPredefinedHourToRunEveryCycle,
                    overrideAlarmTime
                )
            }
        }
    }

    /**
     * Schedules an alarm based on given values and calculates the next alarm time.
     * @param overrideAlarmTimeInMillis Override the calculated alarm time by using given value
     */
    fun scheduleReminder(
        uniqueId: String,
        uniqueRequestCode: Int,
        repeatType: Int,
        frequencyValue: Int,
        switchPredefinedHourToRunEveryCycle: Boolean,
        overrideAlarmTimeInMillis: Long? = null)
    {
        // Cancel the current alarm
        cancelAlarm(uniqueRequestCode)

        // The old alarm has already been cancelled at this point, so an id no longer in the stored
        // list just leaves that code with no alarm.
        val reminder = remindersData.data.find { it.id == uniqueId } ?: return

        // Picks the trigger time. An override wins; otherwise the stored repeat type selects the
        // helper.
        val alarmTime =
            overrideAlarmTimeInMillis ?:
            when {
                // Hourly is checked first because for it -1 means "next whole hour", passed on as
                // null.
                repeatType == RemindersComponentModel.RepeatType.Hourly.value ->
                    nextHourlyTime(if (frequencyValue == -1) null else frequencyValue,
                        switchPredefinedHourToRunEveryCycle)

                // For daily and weekly codes, -1 has no slot, so the method returns without
                // setting an alarm.
                frequencyValue == -1 -> null

                // The frequency value here is the hour of the day saved by syncReminders, for
                // example 15 for the second of two daily times.
                repeatType == RemindersComponentModel.RepeatType.Daily.value ->
                    nextDailyTime(frequencyValue)

                // The frequency value here is a Calendar day-of-week number.
                repeatType == RemindersComponentModel.RepeatType.Weekly.value ->
                    nextWeeklyTime(frequencyValue)

                else -> null
            } ?: return


        // Finds the stored group and request so the new trigger time is saved with them; if either
        // is missing the alarm is still set but nothing is stored for it.
        val currentScheduledGroup = remindersData.notificationMap.find { it.uniqueId == uniqueId }

        val request = currentScheduledGroup?.uniqueRequestMap?.find { it.uniqueRequestCode == uniqueRequestCode }
        // alarmTimeInMillis is the only mutable field of a request, and rescheduleAll reads it
        // back.
        request?.alarmTimeInMillis = alarmTime

        // Saves before setting the alarm, so the stored time matches the alarm even if a later
        // step fails.
        persistReminders()

        // Sets the alarm again under the same request code, with the original switch flag so
        // hourly offsets keep their meaning.
        scheduleAlarm(
            uniqueRequestCode,
            frequencyValue,
            alarmTime,
            reminder,
            switchPredefinedHourToRunEveryCycle
        )
    }

    /**
     * Syncs reminders coming from the server to the locally saved ones, removes the ones that need to be deleted and adds the changed or new
     */
    fun syncReminders(remindersFromServer: ArrayList<RemindersComponentModel.ReminderInstanceSearchResults>, isForceUpdate: Boolean = false) {
        // Check if forced update is needed
        var data = this.remindersData
        // A forced update cancels every stored code and starts again from an empty state, so every
        // reminder from the server is treated as new below.
        if(isForceUpdate) {
            // Cancel all alarms if any
            for (reminderGroup in data.notificationMap) {
                for(request in reminderGroup.uniqueRequestMap) {
                    // Cancelled before the state is reset, because after the reset these codes can
                    // no longer be found.
                    cancelAlarm(request.uniqueRequestCode)
                }
            }

            // Reset
            this.remindersData = RemindersData()
            // Points the local alias at the new empty state so the diff below runs against it.
            data = this.remindersData
            // Stores null, since the new state has no reminders.
            persistReminders()
        }

        // Filter toBeUpdated and toBeDeletedAlarms
        val needToBeUpdatedAlarms = remindersFromServer.filterNot { reminder -> data.data.any { reminder.toJson() == it.toJson() } }
        // Only reminders not marked deleted get new alarms; deleted ones are still kept in
        // data.data.
        val activeNeedToBeUpdatedAlarms = needToBeUpdatedAlarms.filter { it.deleted == false }

        // Stored reminders with no identical JSON in the server list are treated as removed.
        // Because comparison is by whole JSON, a changed field counts as removed here and new
        // above.
        val needToBeDeletedAlarms = data.data.filterNot { reminder -> remindersFromServer.any { reminder.toJson() == it.toJson() } }


        // Delete alarms that need deletion
        for(reminder in needToBeDeletedAlarms) {
            // firstOrNull: a reminder that never produced a group has no alarms to cancel.
            val currentScheduledGroup = data.notificationMap.firstOrNull { it.uniqueId == reminder.id }

            // Cancels each of this reminder's codes; its group is dropped just below.
            if(currentScheduledGroup != null) {
                for(request in currentScheduledGroup.uniqueRequestMap) {
                    cancelAlarm(request.uniqueRequestCode)
                }
            }
        }

        // Despite its name, this keeps the groups of reminders the server sends unchanged. Groups
        // whose alarms were cancelled above (reminders changed or no longer sent) are dropped.
        val deletedNotificationMapGroups = data.notificationMap.filter { item -> needToBeDeletedAlarms.none { item.uniqueId == it.id } }

        // Replaces the baseline with the full server list, so the next sync compares against
        // exactly what was received.
        data.data = remindersFromServer
        // Keeps only the untouched groups; groups for new or changed reminders are added back as
        // they are scheduled below.
        data.notificationMap = ArrayList(deletedNotificationMapGroups)

        //region Schedule non-deleted alarms
        // Create and schedule alarms based on frequency
        val currentUniqueRequestCodes = ArrayList<Int>()
        // Collects the request codes still in use so new codes do not collide with them.
        for(reminderGroup in deletedNotificationMapGroups) {
            for(request in reminderGroup.uniqueRequestMap) {
                currentUniqueRequestCodes.add(request.uniqueRequestCode)
            }
            currentUniqueRequestCodes.sorted()
        }

        // Marks when this sync ran; it is saved with the rest of the state at the end.
        data.lastUpdatedDate = DateUtils.now()

        // Each active new or changed reminder gets a fresh group and fresh request codes.
        for(reminder in activeNeedToBeUpdatedAlarms) {
            // A reminder without an id cannot be matched later, so it gets no alarms.
            if(reminder.id == null) continue

            // This branch covers every Hourly reminder and Daily reminders with a user schedule;
            // both go through nextHourlyTime and are stored under the Hourly repeat type.
            if(reminder.repeatType == RemindersComponentModel.RepeatType.Hourly // Hourly type with auto configured hour periods
                || reminder.repeatType == RemindersComponentModel.RepeatType.Daily && reminder.scheduleType == RemindersComponentModel.ScheduleType.Scheduled) { // Hourly type reminder with custom hours
                // Collects this reminder's requests for its notificationMap group.
                val uniqueRequestMapData = arrayListOf<UniqueRequestMapData>()

                // Each value is either an hour or null for "next whole hour".
                val hourValues: List<Int?>?

                when(reminder.scheduleType) {
                    // Get the hours and run them every X hours preset by admin
                    RemindersComponentModel.ScheduleType.Auto -> {
                        // Auto gives a single value: the repeat frequency, or null when none is
                        // set, which produces one alarm at the next whole hour.
                        hourValues = if(reminder.repeatFrequency != null)
                            arrayListOf(reminder.repeatFrequency!!.toInt()) else arrayListOf(null)
                    }

                    // Get the hours as scheduled by user
                    RemindersComponentModel.ScheduleType.Scheduled -> {
                        // Scheduled uses the user's pattern, so one alarm is made per entry.
                        hourValues = reminder.schedulePattern
                    }

                    else -> {
                        // Other schedule types produce no alarms, but an empty group is still
                        // added below.
                        hourValues = null
                    }
                }

                // Null means no alarms for this reminder.
                if (hourValues != null) {
                    for (frequency in hourValues) {
                        val uniqueCodes = currentUniqueRequestCodes
                        // Takes one past the last code in the list, or 1 when it is empty: with
                        // kept codes 1, 2, 3 the next code is 4, then 5 for the following slot.
                        val uniqueRequestCode = if (uniqueCodes.size == 0) 1 else uniqueCodes.last() + 1

                        // Recorded at once so the next slot in this or a later reminder moves past
                        // it.
                        currentUniqueRequestCodes.add(uniqueRequestCode)

                        // True only for Hourly reminders with a value, where the value is an
                        // offset from now; Daily scheduled hours stay fixed hours of the day.
                        val runOnEveryFrequencyValues =
                            frequency != null && reminder.repeatType == RemindersComponentModel.RepeatType.Hourly

                        // Example: a Daily scheduled value of 9 at 14:20 gives 09:00 tomorrow; an
                        // Hourly value of 2 at 14:20 gives 16:00 today.
                        val alarmTime =
                            nextHourlyTime(frequency, runOnEveryFrequencyValues)

                        // Schedule the hour according to the schedule type and frequency
                        scheduleAlarm(
                            uniqueRequestCode,
                            frequency ?: -1,
                            alarmTime,
                            reminder,
                            runOnEveryFrequencyValues
                        )

                        // Stored as Hourly even for Daily scheduled reminders, so scheduleReminder
                        // later takes the nextHourlyTime path with the same flag; a null hour is
                        // stored as -1.
                        uniqueRequestMapData.add(UniqueRequestMapData(
                            uniqueRequestCode,
                            RemindersComponentModel.RepeatType.Hourly.value,
                            frequency ?: -1,
                            alarmTime,
                            runOnEveryFrequencyValues))
                    }
                }

                // Add the hour values
                data.notificationMap.add(NotificationMapData(reminder.id!!, uniqueRequestMapData))
            }
            else if(reminder.repeatType == RemindersComponentModel.RepeatType.Daily // Daily type repeat frequency
                    && reminder.scheduleType == RemindersComponentModel.ScheduleType.Auto) {
                // Schedule auto configured time based on daily frequency index

                val uniqueRequestMapData = arrayListOf<UniqueRequestMapData>()

                // No repeat frequency leaves the group empty.
                if(reminder.repeatFrequency != null) {
                    // toInt() truncates the frequency value toward zero before the range check.
                    val frequencyAsInt = reminder.repeatFrequency!!.toInt()

                    // Only counts 1 to 5 have a preset; others produce no alarms.
                    if(frequencyAsInt > 0 && frequencyAsInt <= dailyRepeatFrequencies.size) {
                        // Example: a frequency of 3 selects hours 10, 15 and 19, giving three
                        // alarms.
                        val frequency = dailyRepeatFrequencies.find { it.frequency == frequencyAsInt }
                        if(frequency != null) {
                            for(frequencyTime in frequency.times) {
                                // Next occurrence of that hour, today or tomorrow.
                                val alarmTime = nextDailyTime(frequencyTime)

                                val uniqueCodes = currentUniqueRequestCodes
                                // Same rule as above: one past the last code taken.
                                val uniqueRequestCode = if (uniqueCodes.size == 0) 1 else uniqueCodes.last() + 1

                                // Recorded at once so the next daily time gets a higher code.
                                currentUniqueRequestCodes.add(uniqueRequestCode)

                                // Schedule the hour according to the schedule type and frequency
                                scheduleAlarm(
                                    uniqueRequestCode,
                                    frequencyTime,
                                    alarmTime,
                                    reminder,
                                    false)

                                // Stores the hour itself as the frequency value so nextDailyTime
                                // can rebuild the time later.
                                uniqueRequestMapData.add(UniqueRequestMapData(
                                    uniqueRequestCode,
                                    RemindersComponentModel.RepeatType.Daily.value,
                                    frequencyTime,
                                    alarmTime,
                                    false))
                            }
                        }
                    }
                }

                // Adds the group, empty when the frequency was missing or out of range.
                data.notificationMap.add(NotificationMapData(reminder.id!!, uniqueRequestMapData))
            }
            else if(reminder.repeatType == RemindersComponentModel.RepeatType.Weekly) { // Weekly type repeat frequency
                // Schedules days of week based on repeatFrequency as a single integer or schedulePattern as a list of int
                val uniqueRequestMapData = arrayListOf<UniqueRequestMapData>()

                // Calendar day-of-week numbers, 1 = Sunday to 7 = Saturday.
                var weeksOfDay: List<Int>? = null

                when(reminder.scheduleType) {
                    // Get the weekdays and run them every X week days preset by admin
                    RemindersComponentModel.ScheduleType.Auto -> {
                        // Auto uses the preset table, where days 2 to 6 are Monday to Friday; for
                        // example a frequency of 2 gives Monday and Thursday.
                        if(reminder.repeatFrequency != null) {
                            // Truncated like the daily case before the range check.
                            val frequencyAsInt = reminder.repeatFrequency!!.toInt()

                            // Only counts 1 to 5 have a preset; others leave no days.
                            if (frequencyAsInt > 0 && frequencyAsInt <= weeklyRepeatFrequencies.size) {
                                // The find is by count, not by list position.
                                val frequency = weeklyRepeatFrequencies.find { it.frequency == frequencyAsInt }
                                if (frequency != null) {
                                    // The group gets one alarm per preset day.
                                    weeksOfDay = frequency.times
                                }
                            }
                        }
                    }

                    // Get the days as scheduled by user
                    RemindersComponentModel.ScheduleType.Scheduled -> {
                        // Map to correct calendar week of day starting from 1
                        weeksOfDay = reminder.schedulePattern.map { it + 1 }
                    }

                    else -> {}
                }

                // Schedule weekdays week days
                if(weeksOfDay != null) {
                    // One alarm per day, each at noon on the next occurrence of that day.
                    for (weekDay in weeksOfDay) {
                        val uniqueCodes = currentUniqueRequestCodes
                        // Same code rule as above: one past the last code taken, or 1 for an empty
                        // list.
                        val uniqueRequestCode = if (uniqueCodes.size == 0) 1 else uniqueCodes.last() + 1

                        // Recorded at once so later days and reminders get higher codes.
                        currentUniqueRequestCodes.add(uniqueRequestCode)

                        // Example: Thursday (5) requested on a Friday gives noon the next
                        // Thursday.
                        val alarmTime = nextWeeklyTime(weekDay)

                        // Schedule the hour according to the schedule type and frequency
                        scheduleAlarm(
                            uniqueRequestCode,
                            weekDay,
                            alarmTime,
                            reminder,
                            false)

                        // The Calendar day number is stored as the frequency value so
                        // nextWeeklyTime can rebuild the time later.
                        uniqueRequestMapData.add(UniqueRequestMapData(
                            uniqueRequestCode,
                            RemindersComponentModel.RepeatType.Weekly.value,
                            weekDay,
                            alarmTime,
                            false))
                    }
                }

                // Adds the weekly group, empty when no days were resolved.
                data.notificationMap.add(NotificationMapData(reminder.id!!, uniqueRequestMapData))
            }
        }
        //endregion

        // Save the reminders into local storage
        persistReminders()
    }
    // endregion
}
