/*
 * Drives a three-step patient registration screen, showing a form, a "code sent" view or an
 * "account linked" view according to the view model's registration state. onViewCreated requests
 * the pending connect request and observes state, error, success and setting LiveData. Each
 * non-null state refills the patient details, rebinds listeners and then switches the visible
 * panels. A Register tap gathers every field and hands them to submitRegistration. Per-field error
 * LiveData is observed once per fragment instance (guarded by viewsBound) and routed through
 * setFieldError, which attaches a watcher that clears the error on the next edit.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.belbemex.core.R
import com.belbemex.core.communication.api.portal.GetRegistrationViewData
import com.belbemex.core.helpers.threading.ImageTask
import com.belbemex.corex.helpers.logError
import java.util.Locale

class RegistrationFragment : Fragment() {

    companion object {
    }

    /**
     * Resolved on first access, which is the loadPendingConnectRequest call in onViewCreated. The
     * patient is copied from ServiceLocator into the model each time a fragment instance resolves
     * it. With no patient, the code logs and finishes the activity but still returns the model, so
     * the rest of onViewCreated keeps running.
     */
    private val viewModel: PatientRegistrationViewModel by lazy {
        val model = ViewModelProviders.of(this).get(PatientRegistrationViewModel::class.java)
        val patient = ServiceLocator.getInstance().getCurrentPatient()
        if (patient != null) {
            model.patient = patient
        } else {
            model.logError("Patient context not found. Reg V3 cannot be started")
            activity?.finish()
        }
        model
    }

    /**
     * Ensures the twelve error observers in showRegistrationForm are registered only once per
     * fragment instance. The flag is not reset in onDestroyView, and those observers use the
     * fragment itself as lifecycle owner rather than viewLifecycleOwner.
     */
    private var viewsBound = false

    //Observes the view model's state, errors and settings
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requested before any observer is attached. The code-sent and linked views read
        // pendingConnectRequest, and if it is still null they log and leave their detail fields
        // unfilled.
        viewModel.loadPendingConnectRequest()

        // LiveData delivers its current value once the owner is started, so the panel matching an
        // already-known state appears without an explicit render call.
        viewModel.registrationState.observe(viewLifecycleOwner, Observer<PatientRegistrationViewModel.RegistrationState?> {
            onStateChanged(it)
        })

        // Every value emitted here opens an error dialog, including null, which gives a dialog
        // with a title but no message.
        viewModel.registrationError.observe(viewLifecycleOwner, Observer<String?> {
            showAlert(it)
        })

        // Only true shows the notice; false and null are ignored.
        viewModel.registrationSucceeded.observe(viewLifecycleOwner, Observer<Boolean?> {
            showSnackbarIfTrue(it)
        })

        // The SMS and email contact checkboxes are always shown or hidden together.
        viewModel.settingEnabled.observe(viewLifecycleOwner, Observer<Boolean> {
            updateCheckboxVisibility(it)
        })

        // Bundle.getString with a default returns the registration string when the "Title" key is
        // absent.
        arguments?.let { it ->
            requireView().findViewById<TextView>(R.id.tvTitle)!!.text = it.getString("Title", resources.getString(R.string.registration))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showAlert(errorMessage: String?) {
        // When the fragment is detached there is no context, and the alert is silently skipped.
        context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.error)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
    }

    private fun showSnackbarIfTrue(boolean: Boolean?) {
        if (boolean == true) {
            // The snackbar is anchored on the resend row; Snackbar walks up from that view to find
            // a suitable parent.
            Snackbar.make(requireView().findViewById<LinearLayout>(R.id.llResendCode)!!, R.string.registration_notice, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun updateCheckboxVisibility(isSettingEnabled: Boolean) {
        // GONE also removes the boxes from layout. The second line's inverted condition gives the
        // same result as the first.
        requireView().findViewById<CheckBox>(R.id.cbContactSms)!!.visibility = if (isSettingEnabled)  View.VISIBLE else View.GONE
        requireView().findViewById<CheckBox>(R.id.cbContactEmail)!!.visibility = if (!isSettingEnabled) View.GONE else View.VISIBLE
    }

    //Fills the identity proof spinner, with the placeholder first
    private fun populateIdentityProofs(identityProofs: List<GetRegistrationViewData.IdentityProof>) {
        // Returns without touching the spinner when detached. The placeholder goes at index 0 so
        // the spinner starts on it, and onClick maps that selection back to null. ArrayAdapter
        // labels each row with the item's toString().
        val context = context ?: return
        val list = mutableListOf<GetRegistrationViewData.IdentityProof>(placeholderProof)
        list.addAll(identityProofs)
        val identityVerifiers = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
        identityVerifiers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spnIdentityProof)!!.adapter = identityVerifiers
    }

    /**
     * One instance per fragment, created at construction before any method can run. onClick
     * compares the selected item against it to tell "nothing chosen" apart from a real proof.
     */
    private val placeholderProof: GetRegistrationViewData.IdentityProof = GetRegistrationViewData.IdentityProof().apply {
        name = "<Identity Proof>"
    }

    //Creates visual for the dynamic color changing of the circular icons
    private fun setStatusIndicator(indicatorView: TextView?, textView: TextView?, complete: Boolean) {
        // Complete steps get the step_complete text colour and background. Incomplete steps get
        // the incomplete background and black text.
        if (complete) {
            textView?.setTextColor(resources.getColor(R.color.step_complete))
            indicatorView?.setBackgroundResource(R.drawable.bg_step_complete)
        } else {
            indicatorView?.setBackgroundResource(R.drawable.bg_step_incomplete)
            textView?.setTextColor(Color.BLACK)
        }
    }

    private fun setFieldError(view: TextView, message: String?) {
        // A TextInputEditText usually sits one level below its TextInputLayout (inside a frame),
        // so both the parent and the grandparent are checked. Checkboxes, radio buttons and
        // spinner rows have no such layout and fall back to TextView.error.
        val layout = (view.parent as? TextInputLayout)
            ?: (view.parent?.parent as? TextInputLayout)
        if (layout == null) {
            view.error = message
        } else {
            layout.error = message
            // A watcher is attached only on the layout path, only for a non-null message, and at
            // most once per view. Example: etEmail gets "Invalid", so the layout error is set and
            // a watcher added. The user types, so afterTextChanged calls this with null, which
            // clears the error and adds nothing.
            if (message != null && !errorWatchers.containsKey(view)) {
                val watcher = FieldErrorWatcher(view)
                errorWatchers[view] = watcher
                view.addTextChangedListener(watcher)
            }
        }
    }

    //Clears the field's error as soon as its text changes
    private inner class FieldErrorWatcher(private val textView: TextView) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            setFieldError(textView, null)
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Keyed by the field view. Entries are never removed in this class, so each field gets its
     * watcher once for the fragment's lifetime.
     */
    private val errorWatchers = HashMap<TextView, FieldErrorWatcher>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_registration, container, false)
    }

    //CheckBoxes (RadioButtons, Spinners etc.)
    private fun onCheckedChanged(checkBox: CompoundButton, checked: Boolean) {
        // Checking a box clears its own error; unchecking leaves any existing error in place.
        if (checked) {
            setFieldError(checkBox, null)
        }
        // Any change to the email contact box, checked or unchecked, clears the email field's
        // error.
        if (checkBox == requireView().findViewById<CheckBox>(R.id.cbContactEmail)!!) {
            setFieldError(requireView().findViewById<TextInputEditText>(R.id.etEmail)!!, null)
        }
    }

    //All user taps
    private fun onClick(view: View) {
        if (view == requireView().findViewById<Button>(R.id.btnRegister)!!) {
            // Maps the radio choice to true for vouch, false for ID document and null when nothing
            // is selected, and passes null through unchanged.
            val vouchSelection = when (requireView().findViewById<RadioGroup>(R.id.rgIdentification)!!.checkedRadioButtonId) {
                R.id.rbtnVouch -> true
                R.id.rbtnIdDocument -> false
                else -> null
            }
            var proof: GetRegistrationViewData.IdentityProof? = null
            // True only for vouch, so the spinner is read both for the ID-document choice and when
            // no choice was made.
            if (vouchSelection != true) {
                proof = requireView().findViewById<Spinner>(R.id.spnIdentityProof)!!.selectedItem as GetRegistrationViewData.IdentityProof?
                if (proof == placeholderProof) {
                    proof = null
                }
            }

            // Fourteen positional arguments whose order must match submitRegistration's
            // parameters. Several adjacent ones are Strings or Booleans, so a swap would still
            // compile. Text fields are trimmed before validation.
            viewModel.submitRegistration(
                requireView().findViewById<CheckBox>(R.id.cbDetailsCorrect)!!.isChecked,
                vouchSelection,
                proof,
                requireView().findViewById<TextInputEditText>(R.id.etIdNumber)!!.text.toString().trim(),
                requireView().findViewById<TextInputEditText>(R.id.etSeenByName)!!.text.toString().trim(),
                requireView().findViewById<TextInputEditText>(R.id.etSeenByRole)!!.text.toString().trim(),
                requireView().findViewById<CheckBox>(R.id.cbSeenConfirm)!!.isChecked,
                requireView().findViewById<TextInputEditText>(R.id.etPhone)!!.text.toString().trim(),
                requireView().findViewById<TextInputEditText>(R.id.etPhoneConfirm)!!.text.toString().trim(),
                requireView().findViewById<TextInputEditText>(R.id.etEmail)!!.text.toString().trim(),
                requireView().findViewById<TextInputEditText>(R.id.etEmailConfirm)!!.text.toString().trim(),
                requireView().findViewById<CheckBox>(R.id.cbContactSms)!!.isChecked,
                requireView().findViewById<CheckBox>(R.id.cbContactEmail)!!.isChecked,
                requireView().findViewById<CheckBox>(R.id.cbAgreeDisclaimer)!!.isChecked
            )

        } else if (view == requireView().findViewById<Button>(R.id.btnDeregister)!!) {
            showDeregisterDialog()
        } else if (view == requireView().findViewById<Button>(R.id.btnCancel)!!) {
            onCancelPressed()
        } else if (view == requireView().findViewById<LinearLayout>(R.id.llResendCode)!!) {
            showResendDialog()
        }
    }

    private fun onCancelPressed() {
        // Only the Registration state asks for confirmation before leaving. CodeSent,
        // AccountLinked and a null state finish the activity at once.
        val state = viewModel.registrationState.value
        if (state == PatientRegistrationViewModel.RegistrationState.Registration) {
            activity?.let {
                AlertDialog.Builder(it)
                    .setMessage("Discard changes?")
                    .setPositiveButton(R.string.discard) { _, _ ->
                        onDiscardConfirmed(it)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        } else {
            activity?.finish()
        }

    }

    /**
     * Receives the activity captured when the dialog was built, not the fragment's current
     * activity.
     */
    private fun onDiscardConfirmed(activity: FragmentActivity) {
        activity.finish()
    }

    //Alert appears meaning: are you sure you want ot deregister this patient?
    private fun showDeregisterDialog() {
        activity?.let {
            AlertDialog.Builder(it)
                .setTitle("Deregister Patient?")
                .setMessage("By deregistering the patient, they will no longer have access to their information within their patient portal.")
                .setPositiveButton(R.string.deregister, { _, _ ->
                    onDeregisterConfirmed()
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    //Deletes connection
    private fun onDeregisterConfirmed() {
        // Saving patient details is the only action taken when the deregister dialog is confirmed.
        viewModel.savePatientDetails()
    }

    private fun showResendDialog() {
        // Reachable only while the resend row is clickable; showRegisteredView turns that off.
        activity?.let {
            AlertDialog.Builder(it)
                .setMessage("Do you want to resend the pairing code to the patient?")
                .setPositiveButton(R.string.resend, { _, _ ->
                    onResendConfirmed()
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun onResendConfirmed() {
        // Confirming a resend calls createRegistration on the view model.
        viewModel.createRegistration()
    }

    //Views is handled here
    private fun onStateChanged(state: PatientRegistrationViewModel.RegistrationState?) {
        if (state != null) {
            populatePatientDetails()
            bindListeners()
        }
        when (state) {
            PatientRegistrationViewModel.RegistrationState.Registration -> {

                showRegistrationForm()

            }
            PatientRegistrationViewModel.RegistrationState.CodeSent -> {
                showCodeSentView()
            }
            PatientRegistrationViewModel.RegistrationState.AccountLinked -> {

                showRegisteredView()
            }
            null -> {}
        }
    }

    /**
     * Marks step 1 done and steps 2 and 3 pending, shows the editable form with Register and
     * Cancel, and hides the read-only display and Deregister.
     */
    private fun showRegistrationForm() {
        setStatusIndicator(requireView().findViewById(R.id.tvStep1Indicator), requireView().findViewById(R.id.tvStep1Label), true)
        setStatusIndicator(requireView().findViewById(R.id.tvStep2Indicator), requireView().findViewById(R.id.tvStep2Label), false)
        setStatusIndicator(requireView().findViewById(R.id.tvStep3Indicator), requireView().findViewById(R.id.tvStep3Label), false)

        requireView().findViewById<TextView>(R.id.tvCompleteAll)!!.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llRegistration)!!.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llRegistrationDisplay)!!.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnRegister)!!.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnDeregister)!!.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnCancel)!!.visibility = View.VISIBLE

        val data = viewModel.registrationViewData
        // If the view data is missing, the panels are already switched but the declaration,
        // spinner, radio listener and error observers are all skipped.
        if (data == null) {
            this.logError("registrationViewData is null")
            return
        }

        requireView().findViewById<TextView>(R.id.tvDeclaration)!!.text = data.declarationAndDataProtectionStatement

        val identityProofs = data.identityProofs
        populateIdentityProofs(identityProofs)

        // Set on each entry into this state; a new listener replaces the previous one.
        requireView().findViewById<RadioGroup>(R.id.rgIdentification)!!.setOnCheckedChangeListener(this::onRegistrationTypeChanged)

        if (!viewsBound) {
            // Observed with the fragment as owner, so these stay active across view recreation.
            // Each setter looks the view up again on every call.
            viewModel.patientDetailsErrorLiveData.observe(this, this::setDetailsCorrectError)
            viewModel.identificationMethodError.observe(this, this::setVouchError)
            viewModel.identityProofError.observe(this, this::setSpinnerError)
            viewModel.documentIdError.observe(this, this::setIdNumberError)
            viewModel.clinicalUserNameError.observe(this, this::setSeenByNameError)
            viewModel.clinicalUserRoleError.observe(this, this::setSeenByRoleError)
            viewModel.likenessError.observe(this, this::setSeenConfirmError)
            viewModel.phoneNumberError.observe(this, this::setPhoneError)
            viewModel.phoneNumberMismatchError.observe(this, this::setPhoneConfirmError)
            viewModel.emailError.observe(this, this::setEmailError)
            viewModel.emailMismatchError.observe(this, this::setEmailConfirmError)
            viewModel.disclaimerError.observe(this, this::setDisclaimerError)
            viewsBound = true
        }
    }

    /**
     * Marks steps 1 and 2 done, swaps to the read-only display, offers Deregister and a clickable
     * resend row, and shows the code-sent icon instead of a provider name.
     */
    private fun showCodeSentView() {
        setStatusIndicator(requireView().findViewById(R.id.tvStep1Indicator), requireView().findViewById(R.id.tvStep1Label), true)
        setStatusIndicator(requireView().findViewById(R.id.tvStep2Indicator), requireView().findViewById(R.id.tvStep2Label), true)
        setStatusIndicator(requireView().findViewById(R.id.tvStep3Indicator), requireView().findViewById(R.id.tvStep3Label), false)

        requireView().findViewById<TextView>(R.id.tvCompleteAll)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llRegistration)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llRegistrationDisplay)!!.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnRegister)!!.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnDeregister)!!.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnCancel)!!.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llResendCode)!!.isClickable = true
        requireView().findViewById<TextView>(R.id.tvRegistrationStatus)!!.text = resources.getString(R.string.code_sent)
        requireView().findViewById<TextView>(R.id.tvResendCode)!!.visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tvSocialNetworkType)!!.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivSocialNetwork)!!.setImageResource(R.drawable.ic_code_sent)

        populateConnectRequest()
    }

    /**
     * Marks all three steps done and makes the resend row non-clickable. If the connect request is
     * missing, it returns before updating the status text, provider label and icon, leaving
     * whatever the previous state set.
     */
    private fun showRegisteredView() {
        setStatusIndicator(requireView().findViewById(R.id.tvStep1Indicator), requireView().findViewById(R.id.tvStep1Label), true)
        setStatusIndicator(requireView().findViewById(R.id.tvStep2Indicator), requireView().findViewById(R.id.tvStep2Label), true)
        setStatusIndicator(requireView().findViewById(R.id.tvStep3Indicator), requireView().findViewById(R.id.tvStep3Label), true)

        requireView().findViewById<TextView>(R.id.tvCompleteAll)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llRegistration)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llRegistrationDisplay)!!.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnRegister)!!.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnDeregister)!!.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnCancel)!!.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llResendCode)!!.isClickable = false
        val request = viewModel.pendingConnectRequest
        if (request == null) {
            this.logError("pendingConnectRequest is null")
            return
        }

        requireView().findViewById<TextView>(R.id.tvRegistrationStatus)!!.text = resources.getString(R.string.account_linked)
        requireView().findViewById<TextView>(R.id.tvResendCode)!!.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSocialNetworkType)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvSocialNetworkType)!!.text = getSocialProviderName(request.accountType)
        // The provider icon is loaded from a URL chosen by account type, and only when an activity
        // is attached to build the ImageTask.
        activity?.let {
            val task = ImageTask(it)
            task.enqueue(requireView().findViewById<ImageView>(R.id.ivSocialNetwork)!!, getSocialIconUrl(request.accountType))
        }

        populateConnectRequest()
    }

    /**
     * The first substring match wins, checked in the order Google, Microsoft, Facebook, Twitter.
     * For example, "login.live.com" gives "Microsoft", "Custom" falls through and is returned
     * lowercased as "custom", and null gives "".
     */
    private fun getSocialProviderName(accountType: String?): String {
        val accountLowercase = accountType?.lowercase(Locale.getDefault()) ?: ""
        if (accountLowercase.contains("google")) {
            return "Google"
        } else if (accountLowercase.contains("microsoft") || accountLowercase.contains("live.com")) {
            return "Microsoft"
        } else if (accountLowercase.contains("facebook")) {
            return "Facebook"
        } else if (accountLowercase.contains("twitter")) {
            return "Twitter"
        }
        return accountLowercase
    }

    /**
     * Uses the same match order as getSocialProviderName, so the label and icon agree. Any
     * unmatched or null type gets the unknown icon. New providers must be added to both methods.
     */
    private fun getSocialIconUrl(accountType: String?): String {
        val accountLowercase = accountType?.lowercase(Locale.getDefault()) ?: ""
        val googleUrl = "https://assets.example/images/social/av_social_google.png"
        val microsoftUrl = "https://assets.example/images/social/av_social_microsoft.png"
        val facebookUrl = "https://assets.example/images/social/av_social_facebook.png"
        val twitterUrl = "https://assets.example/images/social/av_social_twitter.png"
        val unknownUrl = "https://assets.example/images/social/av_social_unknown.png"

        if (accountLowercase.contains("google")) {
            return googleUrl
        } else if (accountLowercase.contains("microsoft") || accountLowercase.contains("live.com")) {
            return microsoftUrl
        } else if (accountLowercase.contains("facebook")) {
            return facebookUrl
        } else if (accountLowercase.contains("twitter")) {
            return twitterUrl
        }
        return unknownUrl
    }

    /**
     * Four click targets share onClick, which tells them apart by view identity. Four checkboxes
     * share onCheckedChanged; the SMS box gets no listener. Rebinding replaces the earlier
     * listeners, so repeated state changes do not stack them.
     */
    private fun bindListeners() {

        requireView().findViewById<Button>(R.id.btnRegister)!!.setOnClickListener(this::onClick)
        requireView().findViewById<Button>(R.id.btnDeregister)!!.setOnClickListener(this::onClick)
        requireView().findViewById<Button>(R.id.btnCancel)!!.setOnClickListener(this::onClick)
        requireView().findViewById<LinearLayout>(R.id.llResendCode)!!.setOnClickListener(this::onClick)

        requireView().findViewById<CheckBox>(R.id.cbDetailsCorrect)!!.setOnCheckedChangeListener(this::onCheckedChanged)
        requireView().findViewById<CheckBox>(R.id.cbSeenConfirm)!!.setOnCheckedChangeListener(this::onCheckedChanged)
        requireView().findViewById<CheckBox>(R.id.cbAgreeDisclaimer)!!.setOnCheckedChangeListener(this::onCheckedChanged)
        requireView().findViewById<CheckBox>(R.id.cbContactEmail)!!.setOnCheckedChangeListener(this::onCheckedChanged)



    }
    private fun onRegistrationTypeChanged(radioGroup: RadioGroup, checkedId: Int) {
        // The document choice shows the ID input with its hint, and vouch hides it. Any other id,
        // such as -1 after a clear, leaves the layout unchanged.
        if (checkedId == R.id.rbtnIdDocument) {
            requireView().findViewById<LinearLayout>(R.id.llIdInput)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvIdentificationHint)!!.text = resources.getText(R.string.identity_document_hint)
        } else if (checkedId == R.id.rbtnVouch) {
            requireView().findViewById<LinearLayout>(R.id.llIdInput)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvIdentificationHint)!!.text = resources.getText(R.string.identity_vouch_hint)
        }
    }

    // A read-only detail field shows "-" when the record holds no value for it.
    private fun placeholderText(value: Any?): String {
        // Uses toString() so non-string fields work too. Null, "" and "  " all give "-", and 42
        // gives "42".
        val text = value?.toString()
        return if (text.isNullOrBlank()) "-" else text
    }

    //Populate Patient Details
    private fun populatePatientDetails() {
        // Runs on every state change, so the read-only patient fields always reflect the model's
        // current patient.
        val patient = viewModel.patient

        requireView().findViewById<TextInputEditText>(R.id.etPatientName)!!.setText(placeholderText(patient.toDisplayString()))
        requireView().findViewById<TextInputEditText>(R.id.etNationalId)!!.setText(placeholderText(patient.nationalId))
        requireView().findViewById<TextInputEditText>(R.id.etGender)!!.setText(placeholderText(patient.gender))
        requireView().findViewById<TextInputEditText>(R.id.etDateOfBirth)!!.setText(placeholderText(patient.dateOfBirth))
        requireView().findViewById<TextInputEditText>(R.id.etPatientAddress)!!.setText(placeholderText(patient.address))
        requireView().findViewById<TextInputEditText>(R.id.etLocalId)!!.setText(placeholderText(patient.localId))
        requireView().findViewById<TextInputEditText>(R.id.etContactNumber)!!.setText(placeholderText(patient.contactNumber))

        // A missing GP empties all three GP fields to blank rather than "-". A GP without a
        // practice address empties only the address. The trailing "?: let" runs only for null,
        // because the first block ends in setText and never yields null.
        patient.registeredGp?.let {
            requireView().findViewById<TextInputEditText>(R.id.etGpSurgery)!!.setText(placeholderText(it.surgery))
            requireView().findViewById<TextInputEditText>(R.id.etGpName)!!.setText(placeholderText(it.fullName))

            it.practiceAddress?.let {
                requireView().findViewById<TextInputEditText>(R.id.etGpAddress)!!.setText(placeholderText(it.stringAddress))
            } ?: let {
                requireView().findViewById<TextInputEditText>(R.id.etGpAddress)!!.setText(null)
            }
        } ?: let {
            requireView().findViewById<TextInputEditText>(R.id.etGpSurgery)!!.setText(null)
            requireView().findViewById<TextInputEditText>(R.id.etGpName)!!.setText(null)
            requireView().findViewById<TextInputEditText>(R.id.etGpAddress)!!.setText(null)
        }

    }
    /**
     * Suppressed because the verifier text is built by concatenation instead of a formatted
     * resource.
     */
    @SuppressLint("SetTextI18n")
    private fun populateConnectRequest() {
        val request = viewModel.pendingConnectRequest
        if (request == null) {
            this.logError("pendingConnectRequest is null")
            return
        }
        // When the method equals 2 the fixed vouched string is shown; any other value shows the
        // request's description as is, which may be null.
        var identityProof = if (request.identityVerificationMethod == 2) {
            resources.getString(R.string.identity_vouched)
        } else {
            request.identityProofDescription
        }

        // Missing verifier parts become "", so a name "A" with no role displays as "A ()", and no
        // verifier at all displays " ()".
        val verifier = request.identityVerifier?.verifierName ?: ""
        val verifierRole = request.identityVerifier?.verifierRole ?: ""

        // Each chosen channel is appended with a trailing ", ", and the last two characters are
        // then trimmed. Both channels give "Email, SMS"; only SMS gives "SMS"; neither gives
        // "None".
        val prefs = StringBuilder()

        if (request.contactPreferences?.email == true) {
            prefs.append("Email, ")
        }
        if (request.contactPreferences?.sms == true) {
            prefs.append("SMS, ")
        }
        if (prefs.isEmpty()) {
            prefs.append("None")
        } else {
            prefs.delete(prefs.length - 2, prefs.length)
        }
        requireView().findViewById<TextInputEditText>(R.id.etDisplayIdentityProof)!!.setText(identityProof)
        requireView().findViewById<TextInputEditText>(R.id.etDisplayVerifier)!!.setText("$verifier ($verifierRole)")
        requireView().findViewById<TextInputEditText>(R.id.etDisplayMobile)!!.setText(placeholderText(request.mobileNumber))
        requireView().findViewById<TextInputEditText>(R.id.etDisplayEmail)!!.setText(placeholderText(request.emailAddress))
        requireView().findViewById<TextInputEditText>(R.id.etDisplayContactPreferences)!!.setText(prefs.toString())

    }

    //Show validation errors on the matching fields

    private fun setDetailsCorrectError(message: String?) {
        // Each setter below routes one view-model error LiveData to its field; a null message
        // clears that field's error.
        val view: TextView = requireView().findViewById<CheckBox>(R.id.cbDetailsCorrect)!!
        setFieldError(view, message)
    }

    private fun setVouchError(message: String?) {
        // Only the vouch button carries the identification-method error, even when the document
        // option is the one selected.
        setFieldError(requireView().findViewById<RadioButton>(R.id.rbtnVouch)!!, message)
    }

    private fun setSpinnerError(message: String?) {
        // The error attaches to the spinner's currently shown row. If no row exists or it is not a
        // TextView, the message is dropped. With no TextInputLayout above the row, no clearing
        // watcher is added.
        val view = requireView().findViewById<Spinner>(R.id.spnIdentityProof)!!.selectedView as? TextView ?: return
        setFieldError(view, message)
    }

    private fun setIdNumberError(message: String?) {
        // ID, seen-by and contact text fields use the TextInputLayout path and get auto-clearing
        // on edit.
        val view = requireView().findViewById<TextInputEditText>(R.id.etIdNumber)!!
        setFieldError(view, message)
    }

    private fun setSeenByNameError(message: String?) {
        val view = requireView().findViewById<TextInputEditText>(R.id.etSeenByName)!!
        setFieldError(view, message)
    }

    private fun setSeenByRoleError(message: String?) {
        val view = requireView().findViewById<TextInputEditText>(R.id.etSeenByRole)!!
        setFieldError(view, message)
    }

    private fun setSeenConfirmError(message: String?) {
        // Checkbox errors use TextView.error and are cleared through onCheckedChanged when the box
        // is ticked.
        val view = requireView().findViewById<CheckBox>(R.id.cbSeenConfirm)!!
        setFieldError(view, message)
    }

    private fun setPhoneError(message: String?) {
        val view = requireView().findViewById<TextInputEditText>(R.id.etPhone)!!
        setFieldError(view, message)
    }

    private fun setPhoneConfirmError(message: String?) {
        val view = requireView().findViewById<TextInputEditText>(R.id.etPhoneConfirm)!!
        setFieldError(view, message)
    }

    private fun setEmailError(message: String?) {
        val view = requireView().findViewById<TextInputEditText>(R.id.etEmail)!!
        setFieldError(view, message)
    }

    private fun setEmailConfirmError(message: String?) {
        val view = requireView().findViewById<TextInputEditText>(R.id.etEmailConfirm)!!
        setFieldError(view, message)
    }

    private fun setDisclaimerError(message: String?) {
        // The disclaimer error is cleared by ticking the box, since cbAgreeDisclaimer is bound to
        // onCheckedChanged.
        val view = requireView().findViewById<CheckBox>(R.id.cbAgreeDisclaimer)!!
        setFieldError(view, message)
    }
}
