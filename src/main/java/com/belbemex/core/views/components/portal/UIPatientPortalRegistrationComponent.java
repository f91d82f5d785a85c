/*
 * Android view that walks a patient through a three-step portal registration: reviewing prefilled
 * personal and GP details, entering and confirming an email, then choosing an identity proof and
 * entering a verification code. The constructor inflates the layout and wires every button,
 * checkbox and the proof spinner back to this object, which forwards button presses to a single
 * RegistrationActionListener. The host drives the screen by calling updateStepIndicators with a
 * step number and a next flag, which picks between the registration and the verification panel and
 * either its editable form or its hint state. Setters fill fields; getters expose the input views
 * so the host can read and validate them.
 */
package com.belbemex.core.views.components.portal;


import com.belbemex.core.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.textfield.TextInputLayout;
import com.belbemex.core.communication.api.portal.GetRegistrationViewData.IdentityProof;
import com.belbemex.core.helpers.threading.ImageTask;

import java.util.List;

public class UIPatientPortalRegistrationComponent
    extends FrameLayout
    implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{
    // Placeholder entry shown first in the proof spinner
    public static final IdentityProof PLACEHOLDER_PROOF = new IdentityProof() {{
        name = "<Identity Proof>";
    }};

    /**
     * Receives every button press from onClick; it has no default, so setViewEventListener must be
     * called before the user can press any button.
     */
    private RegistrationActionListener listener;

    private TextView tvHeader;
    private LinearLayout contentLayout;
    private ImageView ivStep1, ivStep2, ivStep3, ivStep3Done;
    private TextView tvStepThree;
    private TextView tvStatus;
    private EditText etPatientName, etNhsNumber, etGender, etHospitalNumber, etBorn;
    private EditText etPatientAddress, etContactNumber, etGpPracticeName, etGpAddress, etGpName;
    private LinearLayout stepTwoLayout;
    private LinearLayout detailsLayout;
    private CheckBox cbDetailsCorrect;
    private TextInputLayout tilPatientEmail;
    private EditText etPatientEmail;
    private TextInputLayout tilPatientEmailConfirm;
    private EditText etPatientEmailConfirm;
    private LinearLayout verificationLayout;
    private Button btnVerifyCode;
    private Button btnResendCode;
    private Button btnSubmitCode;
    private LinearLayout verificationHintLayout;
    private Button btnBackToRegistration;
    private Button btnChangeDetails;
    private LinearLayout registrationLayout;
    private Button btnRegisterCancel;
    private Button btnRegister;
    private LinearLayout registrationHintLayout;
    private Button btnRetry;
    private Button btnResendEmail;
    private Button btnProofBack;
    private TextView tvDisclaimer;
    private CheckBox cbAgreeDisclaimer;
    private ImageView ivProofImage;
    private Spinner spinnerProof;
    private TextView tvProofName;
    private TextInputLayout tilProofAdditional;
    private EditText etProofAdditional;
    private EditText etVerificationCode;

    public UIPatientPortalRegistrationComponent(Context context)
    {
        // The layout is inflated with this view as its parent, so the findViewById lookups in
        // bindViews search this component's own children.
        super(context);

        LayoutInflater.from(context).inflate(R.layout.ui_patient_portal_registration_component_v2, this);

        bindViews();

        // Every letter typed or pasted into the verification code field is upper-cased as it is
        // entered.
        etVerificationCode.setFilters(new InputFilter[] {
                new InputFilter.AllCaps()
        });
    }

    /**
     * Looks up every child view, then registers this object as the click listener for ten buttons,
     * the check listener for both checkboxes and the spinner's selection listener.
     */
    private void bindViews()
    {
        tvHeader = (TextView)findViewById(R.id.tv_header);
        ivStep1 = (ImageView)findViewById(R.id.iv_step1);
        ivStep2 = (ImageView)findViewById(R.id.iv_step2);
        stepTwoLayout = (LinearLayout)findViewById(R.id.step_two_layout);
        ivStep3Done = (ImageView)findViewById(R.id.iv_step3_done);
        ivStep3 = (ImageView)findViewById(R.id.iv_step3);
        tvStepThree = (TextView)findViewById(R.id.tv_step_three);
        tvStatus = (TextView)findViewById(R.id.tv_status);
        etPatientName = (EditText)findViewById(R.id.et_patient_name);
        etNhsNumber = (EditText)findViewById(R.id.et_nhs_number);
        etGender = (EditText)findViewById(R.id.et_gender);
        etHospitalNumber = (EditText)findViewById(R.id.et_hospital_number);
        etBorn = (EditText)findViewById(R.id.et_born);
        etPatientAddress = (EditText)findViewById(R.id.et_patient_address);
        etContactNumber = (EditText)findViewById(R.id.et_contact_number);
        etGpPracticeName = (EditText)findViewById(R.id.et_gp_practice_name);
        etGpAddress = (EditText)findViewById(R.id.et_gp_address);
        etGpName = (EditText)findViewById(R.id.et_gp_name);
        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        ivProofImage = (ImageView)findViewById(R.id.iv_proof_image);
        tvProofName = (TextView)findViewById(R.id.tv_proof_name);
        spinnerProof = (Spinner)findViewById(R.id.spinner_proof);
        etVerificationCode = (EditText)findViewById(R.id.et_verification_code);
        cbAgreeDisclaimer = (CheckBox)findViewById(R.id.cb_agree_disclaimer);
        detailsLayout = (LinearLayout)findViewById(R.id.details_layout);
        cbDetailsCorrect = (CheckBox)findViewById(R.id.cb_details_correct);
        tilPatientEmail = (TextInputLayout)findViewById(R.id.til_patient_email);
        etPatientEmail = (EditText)findViewById(R.id.et_patient_email);
        tilPatientEmailConfirm = (TextInputLayout)findViewById(R.id.til_patient_email_confirm);
        etPatientEmailConfirm = (EditText)findViewById(R.id.et_patient_email_confirm);
        verificationLayout = (LinearLayout)findViewById(R.id.verification_layout);
        btnVerifyCode = (Button)findViewById(R.id.btn_verify_code);
        btnResendCode = (Button)findViewById(R.id.btn_resend_code);
        btnSubmitCode = (Button)findViewById(R.id.btn_submit_code);
        verificationHintLayout = (LinearLayout)findViewById(R.id.verification_hint_layout);
        btnBackToRegistration = (Button)findViewById(R.id.btn_back_to_registration);
        btnChangeDetails = (Button)findViewById(R.id.btn_change_details);
        registrationLayout = (LinearLayout)findViewById(R.id.registration_layout);
        btnRegisterCancel = (Button)findViewById(R.id.btn_register_cancel);
        btnRegister = (Button)findViewById(R.id.btn_register);
        registrationHintLayout = (LinearLayout)findViewById(R.id.registration_hint_layout);
        btnRetry = (Button)findViewById(R.id.btn_retry);
        btnResendEmail = (Button)findViewById(R.id.btn_resend_email);
        btnProofBack = (Button)findViewById(R.id.btn_proof_back);
        tvDisclaimer = (TextView)findViewById(R.id.tv_disclaimer);
        etProofAdditional = (EditText)findViewById(R.id.et_proof_additional);
        tilProofAdditional = (TextInputLayout)findViewById(R.id.til_proof_additional);

        btnVerifyCode.setOnClickListener(this);
        btnResendCode.setOnClickListener(this);
        btnSubmitCode.setOnClickListener(this);
        btnBackToRegistration.setOnClickListener(this);
        btnChangeDetails.setOnClickListener(this);
        btnRegisterCancel.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnResendEmail.setOnClickListener(this);
        btnProofBack.setOnClickListener(this);

        cbAgreeDisclaimer.setOnCheckedChangeListener(this);
        cbDetailsCorrect.setOnCheckedChangeListener(this);

        spinnerProof.setOnItemSelectedListener(this);

        // One watcher instance is attached to both email fields, so editing either one clears the
        // error shown on both.
        TextWatcher emailWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    etPatientEmail.setError(null);
                    etPatientEmailConfirm.setError(null);
                }
            };

        etPatientEmail.addTextChangedListener(emailWatcher);
        etPatientEmailConfirm.addTextChangedListener(emailWatcher);
    }

    /**
     * With next true the details panel shows the editable registration form, with email fields,
     * the details checkbox and the register and cancel buttons enabled; with next false it shows
     * the hint panel, locks those inputs behind a disabled background and enables the proof-back,
     * retry and resend-email buttons instead. Either way the verification content is hidden.
     */
    private void setRegistrationMode(boolean next)
    {
        detailsLayout.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
        verificationLayout.setVisibility(GONE);
        verificationHintLayout.setVisibility(GONE);

        if (next)
        {
            registrationLayout.setVisibility(VISIBLE);
            registrationHintLayout.setVisibility(GONE);

            cbDetailsCorrect.setEnabled(true);
            etPatientEmail.setEnabled(true);
            etPatientEmailConfirm.setEnabled(true);

            btnRegister.setEnabled(true);
            btnRegisterCancel.setEnabled(true);

            btnProofBack.setEnabled(false);
            btnRetry.setEnabled(false);
            btnResendEmail.setEnabled(false);

            // Clearing the background removes the disabled-field drawable that the false branch
            // sets.
            tilPatientEmail.setBackground(null);
            tilPatientEmailConfirm.setBackground(null);
        }
        else
        {
            registrationHintLayout.setVisibility(VISIBLE);
            registrationLayout.setVisibility(GONE);

            cbDetailsCorrect.setEnabled(false);
            etPatientEmail.setEnabled(false);
            etPatientEmailConfirm.setEnabled(false);

            btnRegister.setEnabled(false);
            btnRegisterCancel.setEnabled(false);

            btnProofBack.setEnabled(true);
            btnRetry.setEnabled(true);
            btnResendEmail.setEnabled(true);

            tilPatientEmail.setBackgroundResource(R.drawable.disabled_field_background);
            tilPatientEmailConfirm.setBackgroundResource(R.drawable.disabled_field_background);
        }
    }

    /**
     * Mirror of setRegistrationMode for the verification step: the details panel is hidden and the
     * content panel shown. With next true the proof spinner, code entry, additional-information
     * field, the three code buttons and the disclaimer checkbox are enabled; with next false they
     * are disabled and only the change-details and back-to-registration buttons remain active.
     */
    private void setVerificationMode(boolean next)
    {
        detailsLayout.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        registrationLayout.setVisibility(GONE);
        registrationHintLayout.setVisibility(GONE);

        if (next)
        {
            verificationLayout.setVisibility(VISIBLE);
            verificationHintLayout.setVisibility(GONE);

            spinnerProof.setEnabled(true);
            etVerificationCode.setEnabled(true);
            etProofAdditional.setEnabled(true);
            btnSubmitCode.setEnabled(true);
            btnResendCode.setEnabled(true);
            btnVerifyCode.setEnabled(true);

            cbAgreeDisclaimer.setEnabled(true);
            btnChangeDetails.setEnabled(false);
            btnBackToRegistration.setEnabled(false);
        }
        else
        {
            verificationLayout.setVisibility(GONE);
            verificationHintLayout.setVisibility(VISIBLE);

            spinnerProof.setEnabled(false);
            etVerificationCode.setEnabled(false);
            etProofAdditional.setEnabled(false);
            btnSubmitCode.setEnabled(false);
            btnResendCode.setEnabled(false);
            btnVerifyCode.setEnabled(false);

            btnChangeDetails.setEnabled(true);
            btnBackToRegistration.setEnabled(true);
            cbAgreeDisclaimer.setEnabled(false);
        }
    }

    /**
     * Changing the email text here fires the shared watcher, so any email errors are cleared as
     * well.
     */
    public void clearEntries()
    {
        cbDetailsCorrect.setChecked(false);
        etPatientEmail.setText(null);
        etPatientEmailConfirm.setText(null);
    }

    /**
     * Precondition: setProofOptions must have run first, because the adapter is read here. Items
     * are matched by reference, not equals, and if the same object appears more than once the last
     * index wins. If nothing matches, index 0 is selected, which is the placeholder once
     * setProofOptions has added it.
     */
    public void selectProof(IdentityProof proof)
    {
        int selection = 0;
        int count = spinnerProof.getAdapter().getCount();
        for (int i = 0; i < count; i++)
        {
            if (spinnerProof.getAdapter().getItem(i) == proof)
            {
                selection = i;
            }
        }

        spinnerProof.setSelection(selection);
    }

    /**
     * Shows the progress markers for the given step and then switches panels: steps 1 and 2 use
     * registration mode and every other value, including 0 and anything above 3, uses verification
     * mode. For example, step 2 with next true shows the header and both step 1 and step 2
     * markers, dims step three to half opacity and opens the editable registration form. Step 3
     * with next false hides the header, shows the plain step 3 marker and shows the verification
     * hint panel.
     */
    public void updateStepIndicators(int step, boolean next)
    {
        tvHeader.setVisibility(next ? VISIBLE : GONE);

        if (step >= 1)
        {
            ivStep1.setVisibility(VISIBLE);
        }
        else
        {
            // Below step 1 the first marker is hidden only when next is true.
            ivStep1.setVisibility(next ? GONE : VISIBLE);
        }

        if (step >= 2)
        {
            ivStep2.setVisibility(VISIBLE);
            stepTwoLayout.setAlpha(1f);
        }
        else
        {
            ivStep2.setVisibility(GONE);
            stepTwoLayout.setAlpha(.5f);
        }

        if (step >= 3)
        {
            // When next is false only ivStep3 is made visible; ivStep3Done keeps whatever
            // visibility it already had.
            if (next)
            {
                ivStep3Done.setVisibility(VISIBLE);
                ivStep3.setVisibility(GONE);
            }
            else
            {
                ivStep3.setVisibility(VISIBLE);
            }
            tvStepThree.setAlpha(1f);
        }
        else
        {
            ivStep3.setVisibility(GONE);
            ivStep3Done.setVisibility(GONE);
            tvStepThree.setAlpha(.5f);
        }

        if ((step == 1) || (step == 2))
        {
            setRegistrationMode(next);
        }
        else
        {
            setVerificationMode(next);
        }
    }

    /**
     * The context must implement LifecycleOwner, or the cast throws ClassCastException. The image
     * is loaded through ImageTask into ivProofImage, while the name is set at once.
     */
    public void setProofDetails(String identityType, String imageUrl)
    {
        tvProofName.setText(identityType);
        new ImageTask((LifecycleOwner)getContext()).enqueue(ivProofImage, imageUrl);
    }

    public CheckBox getCbAgreeDisclaimer()
    {
        return cbAgreeDisclaimer;
    }

    public CheckBox getCbDetailsCorrect()
    {
        return cbDetailsCorrect;
    }


    public EditText getEtPatientEmail()
    {
        return etPatientEmail;
    }

    public EditText getEtPatientEmailConfirm()
    {
        return etPatientEmailConfirm;
    }

    public EditText getEtProofAdditional()
    {
        return etProofAdditional;
    }

    public EditText getEtVerificationCode()
    {
        return etVerificationCode;
    }

    public Spinner getSpinnerProof()
    {
        return spinnerProof;
    }

    /**
     * Shared by both checkboxes: toggling either one clears the error previously shown on that
     * checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        compoundButton.setError(null);
    }

    @Override
    public void onClick(View view)
    {
        // Several buttons lead to the same callback: verify-code, back-to-registration and retry
        // all call onRetry; resend-code and resend-email call onResendEmail; change-details and
        // proof-back call onChangeDetails.
        if (view == btnVerifyCode)
        {
            listener.onRetry();
        }
        else if (view == btnResendCode)
        {
            listener.onResendEmail();
        }
        else if (view == btnSubmitCode)
        {
            // Focus is dropped from the code field before the listener is told to submit.
            etVerificationCode.clearFocus();
            listener.onSubmitCode();
        }
        else if (view == btnBackToRegistration)
        {
            listener.onRetry();
        }
        else if (view == btnChangeDetails)
        {
            listener.onChangeDetails();
        }
        else if (view == btnRegisterCancel)
        {
            listener.onCancel();
        }
        else if (view == btnRegister)
        {
            // Both email fields lose focus before the listener handles registration.
            etPatientEmail.clearFocus();
            etPatientEmailConfirm.clearFocus();
            listener.onRegister();
        }
        else if (view == btnRetry)
        {
            listener.onRetry();
        }
        else if (view == btnResendEmail)
        {
            listener.onResendEmail();
        }
        else if (view == btnProofBack)
        {
            listener.onChangeDetails();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The cast assumes the adapter holds IdentityProof items, as set up by setProofOptions.
        // The additional field is set INVISIBLE rather than GONE, so it keeps its space in the
        // layout whether it is shown or not, and its error is cleared either way.
        IdentityProof selectedProof = (IdentityProof)adapterView.getAdapter().getItem(position);
        if (selectedProof.requiresAdditionalInformation)
        {
            tilProofAdditional.setVisibility(VISIBLE);
            etProofAdditional.setError(null);

        }
        else
        {
            tilProofAdditional.setVisibility(INVISIBLE);
            etProofAdditional.setError(null);
        }

        ((TextView)spinnerProof.getSelectedView()).setError(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
        tilProofAdditional.setVisibility(INVISIBLE);
    }

    public void setAgreeDisclaimerChecked(boolean value)
    {
        cbAgreeDisclaimer.setChecked(value);
    }

    public void setBorn(CharSequence born)
    {
        etBorn.setText(born);
    }

    /**
     * Both fields receive the same address, so they match, and the shared watcher clears any email
     * errors.
     */
    public void setConfirmedEmail(String address)
    {
        etPatientEmail.setText(address);
        etPatientEmailConfirm.setText(address);
    }

    public void setContactNumber(CharSequence value)
    {
        etContactNumber.setText(value);
    }

    public void setDetailCorrect(boolean value)
    {
        cbDetailsCorrect.setChecked(value);
    }

    public void setDisclaimerText(String text)
    {
        tvDisclaimer.setText(text);
    }

    public void setGender(CharSequence value)
    {
        etGender.setText(value);
    }

    public void setGpAddress(CharSequence value)
    {
        etGpAddress.setText(value);
    }

    public void setGpName(CharSequence value)
    {
        etGpName.setText(value);
    }

    public void setGpPracticeName(CharSequence value)
    {
        etGpPracticeName.setText(value);
    }

    public void setHospitalNumber(CharSequence hospitalNo)
    {
        etHospitalNumber.setText(hospitalNo);
    }

    public void setNhsNumber(CharSequence nhsNo)
    {
        etNhsNumber.setText(nhsNo);
    }

    public void setPatientAddress(CharSequence address)
    {
        etPatientAddress.setText(address);
    }

    public void setPatientName(CharSequence name)
    {
        etPatientName.setText(name);
    }

    public void setProofAdditional(String information)
    {
        etProofAdditional.setText(information);
    }

    /**
     * Changes the caller's list in place by inserting the placeholder at index 0, so the list must
     * support add; the contains check stops repeated calls with the same list from adding it
     * twice. The adapter is then built directly on that list.
     */
    public void setProofOptions(List<IdentityProof> proofOptions)
    {
        if (!proofOptions.contains(PLACEHOLDER_PROOF))
        {
            proofOptions.add(0, PLACEHOLDER_PROOF);
        }

        ArrayAdapter<IdentityProof> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, proofOptions);
        // The closed spinner shows entries with simple_spinner_item, while the open list uses the
        // dropdown layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProof.setAdapter(adapter);
    }

    /**
     * GONE removes the button from the layout entirely, instead of leaving an empty gap.
     */
    public void setResendEmailVisible(boolean value)
    {
        btnResendEmail.setVisibility(value ? VISIBLE : GONE);
    }

    public void setStatusMessage(CharSequence text)
    {
        tvStatus.setText(text);
    }

    public void setStatusVisibility(boolean value)
    {
        tvStatus.setVisibility(value ? VISIBLE : GONE);
    }

    public void setVerificationCode(String value)
    {
        etVerificationCode.setText(value);
    }

    /**
     * Sets the error on the code field; passing null clears it.
     */
    public void setVerificationCodeError(String value)
    {
        etVerificationCode.setError(value);
    }

    public void setViewEventListener(RegistrationActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Six callbacks, one per distinct button action; onClick maps all ten buttons onto these, so
     * several buttons share a callback.
     */
    public interface RegistrationActionListener
    {
        void onCancel();

        void onRetry();

        void onChangeDetails();

        void onResendEmail();

        void onSubmitCode();

        void onRegister();
    }
}
