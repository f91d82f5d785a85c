/*
 * Keeps a communication preferences model in step with data-bound UI state for notifications,
 * email and SMS providers, notification types and postal correspondence. loadPreferences must run
 * first: it installs the model, stores a JSON snapshot as the baseline and fills the observable
 * working lists. Click and change listeners then edit either the working lists or the model, and
 * most paths end in updateDirtyState, which compares the model with the parsed snapshot to set
 * hasChanges. Saving copies the working lists into the model and posts savedEvent, and
 * onDialogResult(true) makes the current model the new baseline.
 */
package unnamed

import android.app.Application
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.belbemex.core.R
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.models.components.CommPrefComponentModel
import com.belbemex.core.models.components.CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider
import com.belbemex.corex.helpers.parseColorOrDefault
import com.belbemex.corex.helpers.toJson

class CommPrefViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = getApplication<Application>().applicationContext
    /**
     * Colour from the configured action bar background, with the defaultColour resource passed to
     * parseColorOrDefault as the fallback.
     */
    val appThemeColour =
        parseColorOrDefault(
            AppConfiguration.getInstance().getActionBarBackground(),
            ContextCompat.getColor(appContext, R.color.defaultColour)
        )
    /**
     * Wraps that one colour so every view state gets the same tint.
     */
    val themeColorStateList: ColorStateList = ColorStateList.valueOf(appThemeColour)

    /**
     * Model under edit: only loadPreferences replaces it, while the listeners change its fields
     * and lists in place.
     */
    var preferences =
            CommPrefComponentModel.PreferencePathObjects()
        private set

    /**
     * JSON snapshot of the last accepted model; updateDirtyState parses it back on every call and
     * compares it with the live model.
     */
    private var savedPreferencesJson: String = ""

    val hasChanges = ObservableBoolean(false)
    var fragmentManager: FragmentManager? = null
        private set

    val enableNotifications = ObservableBoolean(false)
    /**
     * Working copies of the providers. Edits land here first and reach the model on add, save,
     * restore or onDialogResult.
     */
    val emailProviders =
        ObservableArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>()
    val smsProviders =
        ObservableArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType.Provider>()

    val isEditing = ObservableBoolean(false)
    val showSmsDialog = ObservableBoolean(false)
    val showEmailDialog = ObservableBoolean(false)
    val isSaveEnabled = ObservableBoolean(true)

    val postalCorrespondence = ObservableBoolean(false)
    val showPostalHint = ObservableBoolean(false)
    val showNotificationTypes = ObservableBoolean(false)
    val notificationTypes =
        ObservableArrayList<CommPrefComponentModel.PreferencePathObjects.Accessibility.NotificationType>()

    /**
     * True only when loadPreferences received null; notificationTypesVisible returns this same
     * instance.
     */
    private val isNewPreference = ObservableBoolean(false)
    val notificationTypesVisible: ObservableBoolean
        get() = isNewPreference

    val isLoading = ObservableBoolean(false)
    val loadingEvent = MutableLiveData<Boolean?>()
    val savedEvent = MutableLiveData<Boolean?>()

    init {
        // Seeds the baseline from the default model so updateDirtyState can parse a valid snapshot
        // before any load; setLoading then runs that first check.
        savedPreferencesJson = preferences.toJson(true).toString()
        setLoading(false)
    }

    fun setLoading(loading: Boolean) {
        isLoading.set(loading)
        // Posts true whatever the argument. LiveData.setValue must run on the main thread, so this
        // method and every listener that reaches it must be called there.
        loadingEvent.setValue(true)
        updateDirtyState()
    }

    fun onDialogResult(ok: Boolean) {
        if (ok) {
            // On confirmation the current model becomes the new baseline and the working lists are
            // rebuilt from it, so the next dirty check compares against what was just accepted.
            // savedEvent is reset to false either way.
            savedPreferencesJson = preferences.toJson(true).toString()
            emailProviders.clear()
            emailProviders.addAll(preferences.email)
            smsProviders.clear()
            smsProviders.addAll(preferences.sms)
            updateDirtyState()
        }
        savedEvent.setValue(false)
    }

    fun loadPreferences(
        preferences: CommPrefComponentModel.PreferencePathObjects?,
        fragmentManager: FragmentManager?
    ) {
        // A null argument gets a fresh default model. The later isNewPreference check tests the
        // parameter, not this.preferences, so it still sees the null.
        if (preferences == null) {
            this.preferences = CommPrefComponentModel.PreferencePathObjects()
            savedPreferencesJson = this.preferences.toJson(true).toString()
        } else {
            this.preferences = preferences
            savedPreferencesJson = preferences.toJson(true).toString()
        }
        this.fragmentManager = fragmentManager
        isNewPreference.set(preferences == null)
        isLoading.set(false)
        savedEvent.setValue(false)
        enableNotifications.set(this.preferences.enableNotifications.value)
        postalCorrespondence.set(this.preferences.postalCorrespondence.value)
        emailProviders.clear()
        emailProviders.addAll(this.preferences.email)
        smsProviders.clear()
        smsProviders.addAll(this.preferences.sms)
        notificationTypes.clear()
        notificationTypes.addAll(this.preferences.notificationType)
        isEditing.set(false)
        // Runs after the provider lists are filled because it reads their sizes. With
        // notifications off or no providers it forces postal correspondence on, which can make a
        // freshly loaded model dirty at once.
        refreshPostalCorrespondence()
        updateDirtyState()
    }

    fun getSaveClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View? ->
            if (preferences.enableNotifications.value) {
                if (preferences.sms != smsProviders) {
                    preferences.sms.clear()
                    preferences.sms.addAll(
                        smsProviders
                    )
                }
                if (preferences.email != emailProviders) {
                    preferences.email.clear()
                    preferences.email.addAll(
                        emailProviders
                    )
                }
            } else {
                preferences.sms.clear()
                preferences.email.clear()
                resetNotificationTypes()
            }
            savedEvent.setValue(true)
        }
    }

    fun getEnableSmsClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View? ->
            showSmsDialog.set(true)
            updateDirtyState()
        }
    }

    fun getDisableEmailClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View? ->
            showSmsDialog.set(false)
            isSaveEnabled.set(true)
            showEmailDialog.set(true)
        }
    }

    /**
     * Same as the email variant except that it leaves saving disabled.
     */
    fun getDisableSmsClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View? ->
            showSmsDialog.set(false)
            isSaveEnabled.set(false)
            showEmailDialog.set(true)
        }
    }

    fun getRemoveProviderClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View ->
            val str = view.tag as String
            val split = str.split(".")
            if (split.size > 1) {
                val index = split[1].toInt()
                val smsStr = appContext.resources.getString(R.string.comm_pref_sms)
                if (str.contains(smsStr)) {
                    if (index < smsProviders.size) {
                        smsProviders.removeAt(index)
                    }
                } else {
                    val emailStr = appContext.resources.getString(R.string.comm_pref_email)
                    if (str.contains(emailStr)) {
                        if (index < emailProviders.size) {
                            emailProviders.removeAt(index)
                        }
                    }
                }
                // Removing the last provider of both kinds empties the model's lists, leaves
                // editing mode and lets refreshPostalCorrespondence force postal on.
                if (smsProviders.size == 0 && emailProviders.size == 0) {
                    preferences.sms.clear()
                    preferences.email.clear()
                    isEditing.set(false)
                    refreshPostalCorrespondence()
                }
            }
            updateDirtyState()
        }
    }

    fun getToggleNotificationsClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View? ->
            preferences.enableNotifications.value = !preferences.enableNotifications.value
            enableNotifications.set(preferences.enableNotifications.value)
            // Switching notifications off during an edit discards it by copying the working lists
            // back into the model.
            if (isEditing.get() && !enableNotifications.get()) {
                restoreSavedProviders()
            }
            refreshPostalCorrespondence()
            updateDirtyState()
        }
    }

    fun getRestoreClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View? -> restoreSavedProviders() }
    }

    fun getTogglePostalClickListener(): View.OnClickListener {
        return View.OnClickListener { v: View? ->
            preferences.postalCorrespondence.value = !preferences.postalCorrespondence.value
            postalCorrespondence.set(preferences.postalCorrespondence.value)
            refreshPostalCorrespondence()
            updateDirtyState()
        }
    }

    fun getAddSmsClickListener(): View.OnClickListener {
        return View.OnClickListener { v: View? ->
            isEditing.set(true)
            updateDirtyState()
        }
    }

    fun getNotificationToggleListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            val index = buttonView.tag as Int
            if (index < notificationTypes.size) {
                notificationTypes[index].enabled = isChecked
                // Rebuild notification states
                preferences.notificationType.clear()
                preferences.notificationType.addAll(notificationTypes)
            }
            updateDirtyState()
        }
    }

    /**
     * Only hides the email dialog. Neither dismiss listener touches the lists or the dirty state.
     */
    fun getEmailDismissListener(): Runnable {
        return Runnable { showEmailDialog.set(false) }
    }

    fun getSmsDismissListener(): DialogInterface.OnDismissListener {
        return DialogInterface.OnDismissListener { dialog: DialogInterface? ->
            showSmsDialog.set(
                false
            )
        }
    }

    fun getProviderListener(): Listener {
        return object : Listener {
            override fun onProviderAdded(isEmail: Boolean, value: String) {
                if (isEmail) {
                    // The new entry is appended to the working list, and the model's list is then
                    // replaced in full, so both hold the same providers in the same order.
                    emailProviders.add(Provider(null, value))
                    preferences.email.clear()
                    preferences.email.addAll(emailProviders)
                } else {
                    smsProviders.add(Provider(null, value))
                    preferences.sms.clear()
                    preferences.sms.addAll(smsProviders)
                }
                refreshPostalCorrespondence()
                updateDirtyState()
            }
        }
    }

    private fun updateDirtyState() {
        // Parsed afresh on each call, so in-place edits to the model can never leak into the
        // baseline.
        val savedPreferences =
            jacksonObjectMapper().readValue(
                savedPreferencesJson, PreferencePathTypeReference())
        // Branch order matters. While editing, hasChanges is forced false. With notifications on,
        // matching notification types (compared as JSON), providers and postal flag also mean no
        // changes. When notifications are off in both model and baseline, only the postal flag
        // counts. Example: both have notifications off and postal on, the model has 0 email
        // providers and the baseline has 2, so the third branch gives false. Otherwise the full
        // JSON is compared.
        if (isEditing.get()) {
            hasChanges.set(false)
        } else if (preferences.enableNotifications.value && preferences.notificationType.toJson(
                true
            ).toString() == savedPreferences.notificationType.toJson(true).toString()
            && preferences.email == savedPreferences.email && preferences.sms == savedPreferences.sms
            && preferences.postalCorrespondence.value == savedPreferences.postalCorrespondence.value
        ) {
            hasChanges.set(false)
        } else if (!preferences.enableNotifications.value && !savedPreferences.enableNotifications.value && preferences.postalCorrespondence.value == savedPreferences.postalCorrespondence.value) {
            hasChanges.set(false)
        } else {
            hasChanges.set(preferences.toJson(true).toString() != savedPreferencesJson)
        }
    }

    private fun resetNotificationTypes() {
        // Changes the model's types in place before mirroring them, so the observable list holds
        // the same objects, now disabled.
        for (type in preferences.notificationType) {
            type.enabled = false
        }
        notificationTypes.clear()
        notificationTypes.addAll(preferences.notificationType)
        updateDirtyState()
    }

    private fun restoreSavedProviders() {
        // Leaves editing mode and overwrites the model's provider lists with the working lists,
        // dropping any changes made only to the model.
        isEditing.set(false)
        preferences.email.clear()
        preferences.email.addAll(emailProviders)
        preferences.sms.clear()
        preferences.sms.addAll(smsProviders)
        updateDirtyState()
    }

    private fun refreshPostalCorrespondence() {
        // Without any email or sms provider, postal correspondence is forced on
        if (preferences.enableNotifications.value && (!preferences.enableNotifications.value || smsProviders.size != 0 || emailProviders.size != 0)) {
            showNotificationTypes.set(false)
        } else {
            preferences.postalCorrespondence.value = true
            postalCorrespondence.set(true)
            showNotificationTypes.set(true)
        }
        // The hint shows whenever postal is on and either notifications are off or no provider
        // exists.
        showPostalHint.set(
            preferences.postalCorrespondence.value && (!preferences.enableNotifications.value || (preferences.enableNotifications.value
                    && smsProviders.size == 0 && emailProviders.size == 0))
        )
        updateDirtyState()
    }

    /**
     * Jackson type token used to parse the snapshot back into a model.
     */
    class PreferencePathTypeReference : TypeReference<CommPrefComponentModel.PreferencePathObjects>()

    /**
     * Callback for a newly entered provider; isEmail selects the email list over the SMS list.
     */
    interface Listener {
        fun onProviderAdded(isEmail: Boolean, value: String)
    }
}
