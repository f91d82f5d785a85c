/*
 * Shows an untitled dialog that hosts the OAuth web view fragment as a child and turns the
 * authorization code it produces into a token request. onViewCreated sets up the app bar and
 * toolbar and creates the child fragment together with its activity-scoped EmailLoginViewModel. It
 * then observes that view model's authCode. Each non-null code goes to the activity-scoped
 * NhsTokenViewModel and is then cleared. onResume sizes the window each time the dialog comes back
 * to the foreground.
 */
package com.belbemex.patientportal.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.graphnethealth.mygmphr.R
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.ui.CoreBaseActivity
import com.belbemex.patientportal.configuration.PatientPreferences
import unnamed.EmailLoginViewModel
import unnamed.NhsTokenViewModel

class OAuthLoginDialogFragment(private val patientPreferences: PatientPreferences) :
    DialogFragment() {

    // The system makes the dialog again with this one on recreate; the preferences read the same
    // stored settings through the application.
    constructor() : this(PatientPreferences(CoreApplication.getInstance()))

    /**
     * Assigned in onViewCreated, before the observer that leads to onTokenReceived is registered.
     */
    private lateinit var authViewModel: EmailLoginViewModel

    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(NhsTokenViewModel::class.java)
    }

    private fun onTokenReceived(authCode: String?) {
        authCode?.let {
            viewModel.requestToken(authCode)
            // Setting null means a value delivered again to a new observer, for example after the
            // view is recreated, is skipped by the let and does not request a second token.
            authViewModel.authCode.value = null
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog's content is set, so it is done
        // here, before onCreateView supplies the view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.activity_nhs_login, container, false)

    override fun onResume() {
        super.onResume()
        // clampedDialogSize returns a point whose x is used as the window width and y as its
        // height.
        val dialogSize = AADB2CWVLoginActivity.clampedDialogSize(context)
        dialog?.window?.setLayout(dialogSize.x, dialogSize.y)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appbarLayout: AppBarLayout = view.findViewById<AppBarLayout>(R.id.appbar)!!
        val appbarDecoration = CoreApplication.getInstance().appbarDecoration
        appbarDecoration.setupAppBar(appbarLayout, activity as CoreBaseActivity, false, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_action_cancel)
        toolbar.title = "SIGN IN"
        toolbar.setNavigationOnClickListener({ onCloseClicked(it) })

        // Both this dialog and the child fragment fetch EmailLoginViewModel from the activity's
        // store, so they share one instance. newInstance writes the configurations and preferences
        // into it before the fragment builds its URL.
        val (fragment, vm) = OAuthWebViewFragment.newInstance(
            requireActivity(),
            viewModel.configurations,
            patientPreferences
        )

        authViewModel = vm

        childFragmentManager.beginTransaction()
            .replace(R.id.flContent, fragment).commit()
        authViewModel.authCode.observe(viewLifecycleOwner, {
            onTokenReceived(it)
        })
    }

    private fun onCloseClicked(view: View) {
        dialog?.dismiss()
    }
}
