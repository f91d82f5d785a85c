/*
 * Turns failed API calls into log entries and user-facing messages. handleApiError logs the cause
 * or body first, then picks a dialog by HTTP status. 403 bodies are parsed by handleAuthError into
 * a reason and code that select a notification or a verification screen. Error dialogs run on the
 * current activity's UI thread and show a no-network dialog instead when the network is down.
 */
package com.belbemex.core.communication;


import com.belbemex.core.R;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CONFLICT;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.ui.CoreBaseActivity;

import java.util.Locale;
import java.util.concurrent.CancellationException;

import unnamed.ToggleFormBinding;

public class ApiErrorHandler {

	/**
	 * Inflates a form whose toggle shows or hides the error text, filled with the same text
	 * buildErrorMessage gives.
	 */
	public static View createErrorView(Context context, int httpStatusCode, String errorBody, Exception cause) {
		ToggleFormBinding errorBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
				R.layout.toggleForm,
				null,
				false);
		errorBinding.toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			errorBinding.statusText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		});
		String statusText = buildErrorMessage(httpStatusCode, errorBody, cause);
		errorBinding.statusText.setText(statusText);
		return errorBinding.getRoot();
	}

	private static void handleAuthError(String body) {
		String reason = null;
		String code = null;
		// The body is read as "reason:code" with quotes stripped, and the code trimmed of the line
		// end the body was read with, so "a:b:c" gives reason a and code b. Fewer than two parts
		// leaves both null.
		String[] errorBodyArr = body != null ? body.split(":") : new String[0];

		if (errorBodyArr.length > 1) {
			reason = errorBodyArr[0].replaceAll("\"", "");
			code = errorBodyArr[1].replaceAll("\"", "").trim();
		}
		// A null or unmatched reason falls to the same generic message as the default branch.
		AuthFailureReason authFailureReason =
				AuthFailureReason.fromValue(reason);
		if (authFailureReason != null) {
			switch (authFailureReason) {
				case VERIFYCODE:
					// The code part of the body is passed on as the serial for the verification
					// screen.
					showVerifyCodeDialog(code);
					break;
				case REASON:
					showInfoDialog("This device is not found and can not be automatically registered. Please contact your system administrator.");
					break;
				case UNKNOWN:
					showInfoDialog("This device is unknown and auto registration is disabled. Please contact your system administrator.");
					break;
				case LOCKED:
					showInfoDialog("This device is locked by the system administrator. Please contact help desk.");
					break;
				case CONSENTFAIL:
					showInfoDialog("You do not have the consent to view the patient data. Please contact help desk");
					break;

				default:
					showInfoDialog("Unrecognised authorization issue. Please contact your system administrator.");
					break;
			}

		} else {
			showInfoDialog("Unrecognised authorization issue. Please contact your system administrator.");
		}
	}

	/**
	 * With no status and no cause both slots are empty. For example (404, "x", null) gives "Error
	 * 404:  x", with two spaces because the exception name is empty. A null body falls back to the
	 * cause's message, or to "" when there is no cause.
	 */
	public static String buildErrorMessage(final int errorCode, String errorBody, Exception cause) {
		String errorCodeText = errorCode > 0 ? errorCode + "" : "";
		String exceptionDesc = cause != null ? cause.getClass().getSimpleName() : "";
		if (errorBody == null) {
			if (cause != null) errorBody = cause.getMessage();
			else errorBody = "";
		}
		return String.format(Locale.UK, "Error %s: %s %s", errorCodeText, exceptionDesc, errorBody);
	}

	/**
	 * Logging happens first and does not depend on the status. Cancellation and interruption are
	 * logged only as warnings, so the dialog switch below still runs for them.
	 */
	public static void handleApiError(String requestUri, final int errorCode, String errorBody, Exception cause) {
		if (cause != null) {
			if (cause instanceof CancellationException ||
					cause instanceof InterruptedException) {
				LogUtil.warn(ApiErrorHandler.class, requestUri + ": cancelled");
			} else {
				LogUtil.logException(ApiErrorHandler.class, cause);
			}
		} else if (errorBody != null) {
			LogUtil.error(ApiErrorHandler.class, requestUri + ": " + errorBody);
		} else {
			LogUtil.error(ApiErrorHandler.class, requestUri + ": unknown error");
		}
		switch (errorCode) {
			// -1 is ApiCall's value before any status was read.
			case -1: //No status code, nothing to show
				break;
			case HTTP_INTERNAL_ERROR:
				// A 500 body that parses as InternalError shows its content. Otherwise a fixed
				// message is shown.
				InternalError error = JsonUtils.fromJson(errorBody, InternalError.class);
				if (error != null) {
					showErrorDialog(buildErrorMessage(errorCode, error.getContent(), null));
				} else {
					showErrorDialog("Error 500: Request couldn't be processed");
				}
				break;
			case HTTP_UNAVAILABLE:
				showErrorDialog("Error 503: Service is temporary unavailable");
				break;
			case HTTP_BAD_REQUEST:
				showErrorDialog("Error 400: Bad request");
				break;
			case HTTP_UNAUTHORIZED:
				showErrorDialog("Error 401: Unauthorised request error. Might be user session expired or you are not authorised to access information requested");
				break;
			case HTTP_FORBIDDEN:
				// A 403 is not shown as an error dialog. The body decides which notification or
				// screen appears.
				handleAuthError(errorBody);
				break;
			case HTTP_NOT_FOUND:
				showErrorDialog("Error 404: Server or resource requested couldn't be found");
				break;
			case HTTP_CONFLICT:
				showErrorDialog("Error 409: Request could not be completed due to data conflict");
				break;
			case HTTP_NO_CONTENT:
				showErrorDialog("Error 204: Content required could not be found");
				break;
			default:
				showErrorDialog(buildErrorMessage(errorCode, errorBody, cause));
				break;
		}
	}

	private static void showInfoDialog(String message) {
		CoreApplication.getInstance().getActivityNavigator().showNotification(message);
	}

	private static void showVerifyCodeDialog(String serial) {
		CoreApplication.getInstance().getActivityNavigator().showVerification(serial);
	}

	/**
	 * Does nothing when there is no current activity. The network check runs on the UI thread at
	 * display time.
	 */
	private static void showErrorDialog(String message) {
		CoreBaseActivity activity = CoreApplication.getCurrentActivity();
		if (activity != null) activity.runOnUiThread(() -> {
			if (!NetworkHelper.isNetworkAvailable()) {
				NetworkHelper.showNoNetworkDialog(activity);
			} else {
				activity.showAlertDialog("Error", message, true, null);
			}
		});
	}
}
