/*
 * Shows a communication-preferences form whose view model is shared with the host activity, and
 * reacts to two events from that view model. onAttach stores the host as
 * PatientAppSettingsActivity, and onCreateView needs it to build the controller through
 * ComponentFactory. onCreateView also inflates and binds the layout, then observes the loading and
 * saved events for the view's lifetime. A true loading event makes the controller fetch
 * preferences and passes the result to the view model. A true saved event sends the view model's
 * preferences to the controller and shows a toast with the outcome.
 */
package com.belbemex.patientportal.ui

import com.belbemex.core.helpers.ui.showTintedToast
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.graphnethealth.mygmphr.R
import com.belbemex.core.models.components.CommPrefComponentModel
import unnamed.CommPrefComponentController
import unnamed.CommPrefViewModel
import unnamed.ComponentFactory
import unnamed.OptionsFormBinding

/**
 * Shows the communication preferences component in the patient app settings.
 */
class CommPrefsFragment(private val listener: CommPrefsListener) : Fragment() {

    // The system makes the fragment again with this one on recreate; the listener carries nothing
    // the fragment reads, and the activity comes back through onAttach.
    constructor() : this(object : CommPrefsListener {})

    /**
     * Set in onAttach by casting the host, so a host of any other type throws ClassCastException
     * there.
     */
    private lateinit var activity: PatientAppSettingsActivity
    private lateinit var commPrefVm: CommPrefViewModel
    private lateinit var controller: CommPrefComponentController
    private lateinit var commPrefsBinding: OptionsFormBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = getActivity() as PatientAppSettingsActivity
    }

    /**
     * Only true starts a fetch, while false and null do nothing. The view model receives
     * newResponse whatever the success flag says.
     */
    private fun onRefreshRequested(doRefresh: Boolean?) {
        if (doRefresh == true) {
            controller.fetchPreferences(object : CommPrefComponentController.Listener {
                override fun onPreferencesLoaded(
                    success: Boolean,
                    newResponse: CommPrefComponentModel.PreferencePathObjects?
                ) {
                    // If the fragment has left its activity by the time this callback runs, the
                    // fragment manager passed here is null.
                    commPrefVm.loadPreferences(newResponse, getActivity()?.supportFragmentManager)
                }
            })
        }
    }

    private fun onSaveRequested(doSave: Boolean?) {
        if (doSave == true) {
            saveCommPrefs()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoped to the activity, so this is the same instance other users in that activity get,
        // and it outlives this view.
        commPrefVm = ViewModelProvider(requireActivity()).get(CommPrefViewModel::class.java)
        // Needs the activity set in onAttach. A new controller is built each time the view is
        // created.
        controller = ComponentFactory(activity).createCommPrefComponent(
            CommPrefComponentModel(),
            null,
            true
        )

        commPrefsBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.view_comm_preferences_component,
            container,
            false
        )
        commPrefsBinding.bindModel(commPrefVm)

        commPrefsBinding.saveButton.backgroundTintList = commPrefVm.themeColorStateList
        // Observers tied to viewLifecycleOwner are removed when the view is destroyed, so a
        // recreated view does not add duplicate handlers.
        commPrefVm.loadingEvent.observe(viewLifecycleOwner, {
            onRefreshRequested(it)
        })

        commPrefVm.savedEvent.observe(viewLifecycleOwner, {
            onSaveRequested(it)
        })

        return commPrefsBinding.root
    }

    private fun saveCommPrefs() {
        controller.savePreferences(
            commPrefVm.preferences,
            object : CommPrefComponentController.Listener {
                override fun onSaveResult(success: Boolean) {
                    // The view model is told the outcome before any toast, even when the fragment
                    // is no longer in an activity.
                    commPrefVm.onDialogResult(success)

                    // resources throws when the fragment is not attached, so the string lookup
                    // stays inside this null check.
                    getActivity()?.let {
                        val messageText: String =
                            if (success) resources.getString(R.string.comm_pref_save_success)
                            else resources.getString(R.string.comm_pref_save_error)

                        it.showTintedToast(messageText, commPrefVm.appThemeColour, true)
                    }
                }
            })
    }

    interface CommPrefsListener

}
