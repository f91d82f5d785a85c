/*
 * Loads an OAuth sign-in page in a WebView that fills the fragment. The WebView is created lazily
 * from the context and returned as the fragment's view. onViewCreated configures it and loads the
 * URL built by the activity-scoped EmailLoginViewModel. As resources load, a URL containing the
 * enter-email path runs the view model's script and then posts simulated key events. A URL
 * containing the account-status path runs the email-field script and saves its result. Redirects
 * are decided by the view model, so newInstance must first give the view model its configurations
 * and preferences.
 */
package com.belbemex.patientportal.ui

import com.belbemex.corex.helpers.logMessage
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.belbemex.patientportal.configuration.PatientPreferences
import com.belbemex.patientportal.models.OAuth2Configurations
import unnamed.EmailLoginViewModel
import unnamed.FileChooserChromeClient

class OAuthWebViewFragment : Fragment() {

    /**
     * Created once per fragment instance on first access. It is null if there is no context at
     * that moment.
     */
    private val webView: WebView? by lazy {
        context?.let {
            WebView(it).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    /**
     * Resolves to the same instance that newInstance configured, because both use the activity's
     * provider.
     */
    val viewModel by lazy {
        obtainViewModel(requireActivity())
    }

    /**
     * The first access to the lazy WebView happens here, after attach, so a context is available.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = webView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView?.let {
            with(it.settings) {
                domStorageEnabled = true
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(true)
                setSupportZoom(true)
                cacheMode = WebSettings.LOAD_DEFAULT
            }
            with(it) {
                webViewClient = OAuthWebViewClient()
                // Set only while attached to an activity; otherwise the chrome client is null.
                webChromeClient = activity?.let { FileChooserChromeClient(it) }
                val url = viewModel.buildAuthUrl()
                this@OAuthWebViewFragment.logMessage(url)
                loadUrl(url)
            }
        }
    }

    inner class OAuthWebViewClient : WebViewClient() {
        private fun runKeyWorkaround(view: WebView, script: String?) {
            // Posted to the view's queue, so the key events are sent after the current JavaScript
            // callback has returned.
            view.post {
                sendSpaceAndDelete(view)
            }
        }

        private fun sendSpaceAndDelete(it: WebView) {
            // The true flag makes this a full-editor connection. A space key-down is sent, then a
            // delete key-down, to the view.
            BaseInputConnection(it, true).apply {
                sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
                sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            }
        }

        private fun onJsResult(result: String) {
            // evaluateJavascript hands back a JSON-encoded result, so a string arrives wrapped in
            // quotes and an undefined value arrives as null text.
            viewModel.saveEmail(result)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            // onLoadResource fires for every resource, so a script can run several times per page.
            // A URL matching both paths takes only the enter-email branch.
            when {
                url?.contains(viewModel.getEnterEmailPath()) == true ->
                    view?.apply {
                        evaluateJavascript(viewModel.script) {
                            runKeyWorkaround(this, it)
                        }
                    }
                url?.contains(viewModel.getAccountStatusPath()) == true ->
                    view?.apply {
                        val script = viewModel.emailFieldScript
                        evaluateJavascript(script, { onJsResult(it) })
                    }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true stops the WebView from loading the URL itself. The view model's
            // result decides this for each navigation.
            return viewModel.handleRedirect(view, url)
        }
    }

    companion object {
        fun newInstance(
            activity: FragmentActivity,
            oAuth2Configurations: OAuth2Configurations,
            preferences: PatientPreferences
        ): Pair<OAuthWebViewFragment, EmailLoginViewModel> {
            // This is the same activity-scoped instance the fragment's viewModel property resolves
            // to later, so the values set here reach it.
            val vm = obtainViewModel(activity)
            vm.configurations = oAuth2Configurations
            vm.patientPreferences = preferences

            return OAuthWebViewFragment() to vm
        }

        fun obtainViewModel(activity: FragmentActivity): EmailLoginViewModel {
            return ViewModelProviders.of(activity).get(EmailLoginViewModel::class.java)
        }
    }
}
