/*
 * Drives a full-screen patient portal registration screen. It shows the current patient's recorded
 * details, loads any existing registration from the server to pick the matching step, and turns
 * the view's button events into API calls. onRender reads the current patient into the shared
 * patient field and registers this class as the view's listener. onRestore then uses that patient
 * to fetch the registration, so onRender must have run first. Registering validates the email form
 * and creates a registration, submitting a code validates the verification form and verifies it,
 * and deregistering removes the registration and resets the view, with outcomes reported as status
 * messages.
 */
package com.belbemex.core.controllers.components.portal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbemex.core.R;
import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.api.portal.CreateRegistration;
import com.belbemex.core.communication.api.portal.GetRegistration;
import com.belbemex.core.communication.api.portal.GetRegistrationViewData;
import com.belbemex.core.communication.api.portal.PatientCodeRequest;
import com.belbemex.core.communication.api.portal.PendingConnectRequest;
import com.belbemex.core.communication.api.portal.RegistrationCreationResponse;
import com.belbemex.core.communication.api.portal.RemoveRegistration;
import com.belbemex.core.communication.api.portal.SendCodeConfirmationEmail;
import com.belbemex.core.communication.api.portal.VerifyRegistration;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.DelayedTask;
import com.belbemex.core.models.base.Address;
import com.belbemex.core.models.base.Gp;
import com.belbemex.core.models.components.PatientPortalRegistrationComponentV2Model;
import com.belbemex.core.models.patient.PatientSearchResult;
import com.belbemex.core.models.shared.SaveInfo;
import com.belbemex.core.views.base.ZIndexComponentLayout;
import com.belbemex.core.views.components.portal.UIPatientPortalRegistrationComponent;

import unnamed.DataComponentView;
import unnamed.ServiceLocator;

/**
 * Acts both as the data component for the registration model and as the listener the view calls
 * for its buttons.
 */
public class PatientPortalRegistrationController
    extends DataComponentView<PatientPortalRegistrationComponentV2Model, UIPatientPortalRegistrationComponent>
    implements UIPatientPortalRegistrationComponent.RegistrationActionListener
{
  /**
   * Current patient, read in onRender; the API calls here take contexts or ids from it, so it must
   * be set before onRestore or any listener callback runs.
   */
  private PatientSearchResult patient;

  /**
   * Returns the value unchanged when it has any non-blank character, else a gray placeholder; for
   * example null, "" and "   " all give the placeholder, while " Ann " is returned with its spaces
   * kept.
   */
  private static CharSequence valueOrNotRecorded(String value)
  {
    return value == null || value.trim().isEmpty() ? Html.fromHtml("<font color='gray'>&lt;NOT RECORDED&gt;</font>") : value;
  }

  @Override
  public ZIndexComponentLayout.LayoutParams createLayoutParams()
  {
    // Keeps the other fields from the base layout params and overrides only the size, so the
    // component fills its parent in both directions.
    ZIndexComponentLayout.LayoutParams result = super.createLayoutParams();
    result.width = ViewGroup.LayoutParams.MATCH_PARENT;
    result.height = ViewGroup.LayoutParams.MATCH_PARENT;
    return result;
  }

  /**
   * Back to step 1 with the flag true; used when no registration exists and after a successful
   * deregistration.
   */
  private void showInitialState()
  {
    getView().updateStepIndicators(1, true);
  }

  /**
   * Registration created but not yet authorised: step 1 with the flag false, the details box
   * ticked, the email the request went to shown, and the resend button offered.
   */
  private void showAwaitingConfirmation(final PendingConnectRequest request)
  {
    UIPatientPortalRegistrationComponent view = getView();
    view.updateStepIndicators(1, false);
    view.setDetailCorrect(true);
    view.setConfirmedEmail(request.getEmailAddress());
    view.setResendEmailVisible(true);
  }

  /**
   * Authorised but not verified: fills disclaimer, proof options and account details, then moves
   * to step 3 with the flag true.
   */
  private void showAuthorisedAwaitingVerification(final PendingConnectRequest request, final GetRegistrationViewData.RegistrationViewData viewData)
  {
    UIPatientPortalRegistrationComponent view = getView();
    populateDetails(request, viewData);
    view.updateStepIndicators(3, true);
  }

  private void showRegistrationError()
  {
    showStatusMessage(getActivity().getString(R.string.registration_failed), true);
  }

  private void showRegistrationEmailSent()
  {
    // Passes false for autoHide, so this message stays visible until another one replaces it.
    showStatusMessage("Registration email sent.", false);
    getView().updateStepIndicators(1, false);
  }

  /**
   * Called for a 400 from verification; marks the code field as well as the status bar.
   */
  private void showIncorrectVerificationCode()
  {
    showStatusMessage("Please re-enter the Verification code", true);
    getView().setVerificationCodeError("Incorrect verification code");
  }

  private void showVerificationFinished()
  {
    showStatusMessage("Verification finished.", true);
    getView().updateStepIndicators(3, false);
  }

  /**
   * Rebuilds the step 3 form from the stored request so it shows the proof, extra information and
   * code that were verified.
   */
  private void showVerifiedState(final PendingConnectRequest request, final GetRegistrationViewData.RegistrationViewData registrationViewData)
  {
    UIPatientPortalRegistrationComponent view = getView();
    populateDetails(request, registrationViewData);
    view.updateStepIndicators(3, false);

    GetRegistrationViewData.IdentityProof proof = null;
    // Matches by name against the request's stored proof description; there is no break, so with
    // duplicate names the last match wins, and with no match the spinner keeps its current
    // selection.
    for (GetRegistrationViewData.IdentityProof localProof : registrationViewData.identityProofs)
    {
      if (localProof.name.equals(request.getIdentityProofDescription()))
      {
        proof = localProof;
      }
    }

    if (proof != null)
    {
      view.selectProof(proof);
    }

    view.setProofAdditional(request.getIdentityProofAdditionalInformation());
    view.setVerificationCode(request.getVerificationCode());
    // Ticked because validateVerificationForm requires this box before a code can be submitted.
    view.setAgreeDisclaimerChecked(true);
  }

  private void navigateBack()
  {
    getActivity().onBackPressed();
  }

  /**
   * Shared by the authorised and verified states; sets disclaimer text and proof choices from the
   * view data, then picks an icon and label for the account the request came from.
   */
  private void populateDetails(final PendingConnectRequest request, final GetRegistrationViewData.RegistrationViewData viewData)
  {
    UIPatientPortalRegistrationComponent view = getView();
    view.setDisclaimerText(viewData.declarationAndDataProtectionStatement);
    view.setProofOptions(viewData.identityProofs);

    String accountProvider = request.getAccountType();
    // A null account type is treated as empty, which falls through every keyword test to the last
    // branch with an empty label.
    if (accountProvider == null)
    {
      accountProvider = "";
    }

    String profileImageUrl;
    String profileAccountType;
    // Lowercased once so matching ignores case and works by substring; branches are tested in
    // order, so a value containing two provider keywords gets the first branch that matches.
    String lowercaseAccountType = accountProvider.toLowerCase();
    if (lowercaseAccountType.contains("google"))
    {
      profileImageUrl = "https://cdn.example/images/social/av_social_google.png";
      profileAccountType = "Google";
    }
    else if (lowercaseAccountType.contains("microsoft") || lowercaseAccountType.contains("live.com"))
    {
      profileImageUrl = "https://cdn.example/images/social/av_social_microsoft.png";
      profileAccountType = "Microsoft";
    }
    else if (lowercaseAccountType.contains("facebook"))
    {
      profileImageUrl = "https://cdn.example/images/social/av_social_facebook.png";
      profileAccountType = "Facebook";
    }
    else if (lowercaseAccountType.contains("twitter"))
    {
      profileImageUrl = "https://cdn.example/images/social/av_social_twitter.png";
      profileAccountType = "Twitter";
    }
    else
    {
      profileImageUrl = "https://cdn.example/images/social/av_social_unknown.png";
      // Unrecognised types use the original text, not the lowercased copy, as the label.
      profileAccountType = accountProvider;
    }
    view.setProofDetails(profileAccountType, profileImageUrl);
  }

  /**
   * Shows the message at once; with autoHide a delayed task holding this view clears and hides it
   * 4000 ms later.
   */
  private void showStatusMessage(String message, boolean autoHide)
  {
    final UIPatientPortalRegistrationComponent view = getView();
    view.setStatusMessage(message);
    view.setStatusVisibility(true);
    if (autoHide)
    {
      DelayedTask.schedule(4000L, new Runnable()
      {
        @Override
        public void run()
        {
          view.setStatusMessage(null);
          view.setStatusVisibility(false);
        }
      });
    }
  }

  /**
   * Builds the request from the patient's name, title and contexts plus the typed email. With
   * tryAgain true, a null or unsuccessful response first removes any existing registration and, if
   * that succeeds, calls itself once with tryAgain false, so there are at most two create
   * attempts; any later failure ends in the error message.
   */
  private void createRegistration(final boolean tryAgain)
  {
    PatientCodeRequest request = new PatientCodeRequest();

    request.setPatientContexts(patient.getPatientContexts());
    UIPatientPortalRegistrationComponent view = getView();

    request.setSurname(patient.getSurname());
    request.setForename(patient.getForename());
    request.setTitle(patient.getTitle());
    // Reads only the first email field; validateDetailsForm has already checked that it equals the
    // confirm field.
    request.setEmailAddress(view.getEtPatientEmail().getText().toString());

    new CreateRegistration(request).callAsync(getActivity(), new ApiTask.ResultCallback<RegistrationCreationResponse>()
    {
      @Override
      public boolean handleError(int responseCode, String errorDescription, Exception ex)
      {
        // Transport or server errors show the error message and then fall back to the default
        // handling.
        showRegistrationError();
        return super.handleError(responseCode, errorDescription, ex);
      }

      @Override
      public void onSuccess(final RegistrationCreationResponse event)
      {
        // A null response counts as a failure, the same as an unsuccessful one.
        if (event != null && event.isSuccessful())
        {
          LogUtil.logJson(PatientPortalRegistrationController.class, event);
          showRegistrationEmailSent();
        }
        else
        {
          LogUtil.errorJson(PatientPortalRegistrationController.class, event);
          if (tryAgain)
          {
            // Remove the existing registration and try creating it once more
            new RemoveRegistration(patient.getPatientContexts()).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>()
            {
              @Override
              public void onSuccess(SaveInfo event)
              {
                if (event.getSuccessful())
                {
                  createRegistration(false);
                }
                else
                {
                  showRegistrationError();
                }
              }
            });
          }
          else
          {
            showRegistrationError();
          }
        }
      }
    });
  }

  /**
   * Builds the verification data from the form and sends it; a 400 is read as a wrong code,
   * success shows the finished message, and an unsuccessful result is only logged.
   */
  private void verifyRegistration()
  {
    UIPatientPortalRegistrationComponent view = getView();

    VerifyRegistration.VerificationData data = new VerifyRegistration.VerificationData();
    // Contexts here come from the service locator, while the patient id below comes from the
    // patient field.
    data.patientContexts = ServiceLocator.getInstance().getPatientContexts();
    data.identityProof = (GetRegistrationViewData.IdentityProof) view.getSpinnerProof().getSelectedItem();
    // Extra information is sent only when the selected proof asks for it. On the submit path
    // validateProofSpinner has already rejected a null or placeholder selection.
    if (data.identityProof.requiresAdditionalInformation)
    {
      data.identityProofAdditionalInformation = view.getEtProofAdditional().getText().toString();
    }
    data.patientId = patient.getPatientContexts().getRapportId();
    // Uppercased before sending, so a code typed as "ab12" is sent as "AB12".
    data.verificationCode = view.getEtVerificationCode().getText().toString().toUpperCase();
    new VerifyRegistration(data).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>()
    {
      @Override
      public boolean handleError(int responseCode, String errorDescription, Exception ex)
      {
        // Returning true marks the 400 as handled here; other codes go to the default handling.
        if (responseCode == 400)
        {
          showIncorrectVerificationCode();
          return true;
        }

        return super.handleError(responseCode, errorDescription, ex);
      }

      @Override
      public void onSuccess(SaveInfo event)
      {
        if (event.getSuccessful())
        {
          showVerificationFinished();
        }
        else
        {
          LogUtil.errorJson(PatientPortalRegistrationController.class, event);
        }
      }
    });
  }

  /**
   * Each validator sets the field error when invalid and clears it when valid, so a later submit
   * removes markers left by an earlier one.
   */
  private boolean validateCheckBox(CheckBox checkBox)
  {
    if (!checkBox.isChecked())
    {
      checkBox.setError("This is mandatory");
      return false;
    }
    checkBox.setError(null);
    return true;
  }

  private boolean validateNotEmpty(EditText editText)
  {
    if (editText.getText().toString().isEmpty())
    {
      editText.setError("This is mandatory");
      return false;
    }
    editText.setError(null);
    return true;
  }

  /**
   * The mismatch is tested first and marks both fields. Only when the texts are equal does the
   * emptiness check run, so two empty fields fail as empty rather than as mismatched.
   */
  private boolean validateEmailsMatch(EditText editText, EditText editTextConfirm)
  {
    if (!editText.getText().toString().equals(editTextConfirm.getText().toString()))
    {
      String message = getActivity().getString(R.string.emails_do_not_match);
      editText.setError(message);
      editTextConfirm.setError(message);
      return false;
    }

    return validateNotEmpty(editText) && validateNotEmpty(editTextConfirm);
  }

  /**
   * Invalid when nothing or the placeholder is selected. If the chosen proof needs extra
   * information, the result is that of the extra-information field, returned before the spinner's
   * own error is touched; otherwise the spinner's selected view shows or clears the error.
   */
  private boolean validateProofSpinner(Spinner spinner)
  {
    GetRegistrationViewData.IdentityProof selectedProof = (GetRegistrationViewData.IdentityProof) spinner.getSelectedItem();
    boolean valid = false;

    if (selectedProof == null || selectedProof == UIPatientPortalRegistrationComponent.PLACEHOLDER_PROOF)
    {
      valid = false;
    }
    else
    {
      if (selectedProof.requiresAdditionalInformation)
      {
        return validateNotEmpty(getView().getEtProofAdditional());
      }
      else
      {
        valid = true;
      }
    }

    // The selected view is cast to TextView to carry the error marker.
    TextView selectedView = (TextView) spinner.getSelectedView();
    if (!valid)
    {
      selectedView.setError("This is mandatory");
    }
    else
    {
      selectedView.setError(null);
    }

    return valid;
  }

  private boolean validateDetailsForm()
  {
    UIPatientPortalRegistrationComponent view = getView();
    // Uses &= rather than && so every check runs and each invalid field gets its marker, not just
    // the first one found.
    boolean correct = true;
    correct &= validateCheckBox(view.getCbDetailsCorrect());
    correct &= validateEmailsMatch(view.getEtPatientEmail(),
        view.getEtPatientEmailConfirm());
    return correct;
  }

  private boolean validateVerificationForm()
  {
    UIPatientPortalRegistrationComponent view = getView();
    // Same non-short-circuit pattern: all three checks run on every submit.
    boolean correct = true;
    correct &= validateCheckBox(view.getCbAgreeDisclaimer());
    correct &= validateNotEmpty(view.getEtVerificationCode());
    correct &= validateProofSpinner(view.getSpinnerProof());
    return correct;
  }

  @Override
  public void onChangeDetails()
  {
    navigateBack();
  }

  @Override
  public void onCancel()
  {
    // Asks before leaving; only the yes button navigates back, and cancel just closes the dialog.
    new AlertDialog.Builder(getActivity())
        .setMessage("Discard changes?")
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialogInterface, int i)
          {
            navigateBack();
          }
        }).setNegativeButton(R.string.cancel, null)
        .create().show();
  }

  @Override
  public void onResendEmail()
  {
    // Sends the id from getRapportId; either outcome shows a self-hiding message, and a failure is
    // also logged.
    new SendCodeConfirmationEmail(patient.getPatientContexts().getRapportId()).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>()
    {
      @Override
      public void onSuccess(SaveInfo event)
      {
        if (event.getSuccessful())
        {
          showStatusMessage("Confirmation email has been resent.", true);
        }
        else
        {
          LogUtil.errorJson(PatientPortalRegistrationController.class, event);
          showStatusMessage("Unable to resend the confirmation email. Please retry later.", true);
        }
      }
    });
  }

  @Override
  public void onRegister()
  {
    // Invalid entries show a hint and stop; otherwise the keyboard is hidden and creation starts
    // with one retry allowed.
    if (!validateDetailsForm())
    {
      showStatusMessage(getActivity().getString(R.string.form_not_valid_entries_on_red), true);
    }
    else
    {
      getActivity().hideKeyboard();
      createRegistration(true);
    }
  }

  @Override
  public void onSubmitCode()
  {
    // Same flow as onRegister, for the verification step.
    if (!validateVerificationForm())
    {
      showStatusMessage(getActivity().getString(R.string.form_not_valid_entries_on_red), true);
    }
    else
    {
      getActivity().hideKeyboard();
      verifyRegistration();
    }
  }

  @Override
  public void onRetry()
  {
    // Confirms first, then removes the registration; on success it clears the form and returns to
    // step 1, while a failure leaves a message that stays shown.
    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    dialog
        .setTitle("Deregister Patient?")
        .setMessage("By deregistering the patient, they will no longer have access to their information within their patient portal.")
        .setPositiveButton(R.string.deregister, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialogInterface, int i)
          {
            new RemoveRegistration(patient.getPatientContexts()).callAsync(getActivity(), new ApiTask.ResultCallback<SaveInfo>()
            {
              @Override
              public void onSuccess(final SaveInfo event)
              {
                LogUtil.logJson(PatientPortalRegistrationController.class, event);
                if (event.getSuccessful())
                {
                  showStatusMessage("Deregistering Success", true);
                  // Entries are cleared before showInitialState so the restarted step 1 holds no
                  // earlier input.
                  getView().clearEntries();
                  showInitialState();
                }
                else
                {
                  showStatusMessage("Unable to deregister. Please retry later.", false);
                }
              }
            });
          }
        }).setNegativeButton(R.string.cancel, null).create().show();
  }

  /**
   * Loads the current registration and chooses the view state. A 204, a null or a deleted request
   * gives the initial state; an unauthorised one waits for confirmation; an authorised one first
   * fetches the view data, then shows the verified or awaiting-verification state.
   */
  @Override
  protected void onRestore(Bundle savedInstanceState, boolean wasFullyRestored)
  {
    super.onRestore(savedInstanceState, wasFullyRestored);

    new GetRegistration(patient.getPatientContexts()).callAsync(getActivity(), new ApiTask.ResultCallback<PendingConnectRequest>()
    {
      @Override
      public boolean handleError(int responseCode, String errorDescription, Exception ex)
      {
        // Returning true here means a missing registration is treated as a normal case rather than
        // an error.
        if (responseCode == 204)
        { // No registration exists
          showInitialState();
          return true;
        }
        else
        {
          return super.handleError(responseCode, errorDescription, ex);
        }
      }

      @Override
      public void onSuccess(final PendingConnectRequest request)
      {
        if (request == null || request.getDeleted())
        {
          showInitialState();
        }
        else
        {
          if (!request.isAuthorised())
          {
            showAwaitingConfirmation(request);
          }
          else
          {
            new GetRegistrationViewData().callAsync(getActivity(), new ApiTask.ResultCallback<GetRegistrationViewData.RegistrationViewData>()
            {
              @Override
              public void onSuccess(GetRegistrationViewData.RegistrationViewData event)
              {
                // Verified is tested before authorised, so a request that is both shows the
                // verified state.
                if (request.isVerified())
                {
                  showVerifiedState(request, event);
                }
                else if (request.isAuthorised())
                {
                  showAuthorisedAwaitingVerification(request, event);
                }
              }
            });
          }
        }
      }
    });
  }

  /**
   * Fills the patient summary, using the placeholder for every blank value, and then registers
   * this class as the view's listener.
   */
  @Override
  protected void onRender(Bundle savedInstanceState, boolean firstRendered)
  {
    super.onRender(savedInstanceState, firstRendered);

    patient = ServiceLocator.getInstance().getCurrentPatient();

    UIPatientPortalRegistrationComponent view = getView();
    view.setPatientName(valueOrNotRecorded(patient.getFullName()));
    view.setNhsNumber(valueOrNotRecorded(patient.getNationalId()));
    view.setGender(valueOrNotRecorded(patient.getGender()));
    view.setBorn(valueOrNotRecorded(patient.getDateOfBirth()));
    view.setPatientAddress(valueOrNotRecorded(patient.getAddress()));
    view.setHospitalNumber(valueOrNotRecorded(patient.getLocalId()));
    view.setContactNumber(valueOrNotRecorded(patient.getContactNumber()));

    // With no GP, or a GP without a practice address, the affected fields still receive the
    // placeholder instead of being skipped.
    Gp gp = patient.getRegisteredGp();
    if (gp != null)
    {
      view.setGpPracticeName(valueOrNotRecorded(gp.getSurgery()));
      view.setGpName(valueOrNotRecorded(gp.getFullName()));

      Address gpAddress = gp.getPracticeAddress();
      if (gpAddress != null)
      {
        view.setGpAddress(valueOrNotRecorded(gpAddress.getStringAddress()));
      }
      else
      {
        view.setGpAddress(valueOrNotRecorded(null));
      }
    }
    else
    {
      view.setGpPracticeName(valueOrNotRecorded(null));
      view.setGpName(valueOrNotRecorded(null));
      view.setGpAddress(valueOrNotRecorded(null));
    }

    // Button events reach the on-methods above only after this call.
    view.setViewEventListener(this);
  }
}
