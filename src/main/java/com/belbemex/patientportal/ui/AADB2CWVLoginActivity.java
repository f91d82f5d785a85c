/*
 * Runs an Azure AD B2C sign-in inside a dialog-sized WebView and hands the id token back as the
 * activity result. onCreate builds the authorize URL from stored tenant, client, redirect and
 * policy settings, adding a fresh random state and nonce. LoginWebViewClient sends every
 * navigation through handleRedirect, which finishes with the token once the redirect URI is
 * reached and the state matches. Cancel, a state mismatch or a missing token end with
 * RESULT_CANCELED, and callers read the token with getIdToken.
 */
package com.belbemex.patientportal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.patientportal.configuration.PatientPreferences;

/**
 * Signs the user in to Azure AD B2C in a web view and returns the id token as the activity result.
 */
public class AADB2CWVLoginActivity extends CoreBaseActivity {

    private WebView webView;
    private String redirectUrl;
    private String state;

    public static Point clampedDialogSize(Context ctx) {
        // limit dialog width/height to a maximum of 400x687 dp if the device's screen is larger than that
        int MAX_WIDTH = DensityScaler.dpToPx(400);
        int MAX_HEIGHT = DensityScaler.dpToPx(687);
        int MARGIN = DensityScaler.dpToPx(24);

        // determine available dialog height and width
        Point screenSize = ViewUtils.getScreenSize(ctx);
        // Example: on a 1080x1920 px screen where the three limits come to 1000, 1718 and 60 px,
        // the width is 1080-60=1020, clamped to 1000. The height is 1920-120=1800, clamped to
        // 1718. The margin is taken once from the width and twice from the height.
        int width = screenSize.x - MARGIN;
        int height = screenSize.y - MARGIN * 2;

        width = clamp(width, MAX_WIDTH);
        height = clamp(height, MAX_HEIGHT);

        return new Point(width, height);
    }

    private static int clamp(int length, int max) {
        return length > max ? max : length; // clamp the value to the maximum
    }

    /**
     * Reads the extra written by setIdTokenResult. Both use the key "idToken", so changing one
     * means changing the other. A cancelled result sets no data.
     */
    public static String getIdToken(Intent data) {
        return data.getStringExtra("idToken");
    }

    private void onCancelClicked(View view) {
        cancelLogin();
    }

    private void setIdTokenResult(String idToken) {
        Intent resultData = new Intent();
        resultData.putExtra("idToken", idToken);
        setResult(Activity.RESULT_OK, resultData);
    }

    // Finishes with the id token once the redirect URI is reached.
    private boolean handleRedirect(String url) {
        // A URL matches when it begins with the configured redirect URI, so any path or query
        // after it still counts. Both branches return true, so the WebView never loads the
        // redirect target itself.
        if (url.startsWith(redirectUrl)) {
            Uri uri = Uri.parse(url);
            String queryStr = uri.getQueryParameter("id_token");
            // The state sent in the request must come back unchanged. With no token, no stored
            // state, or a mismatch, the sign-in is cancelled instead of accepting the response.
            if (queryStr == null || state == null || !state.equals(uri.getQueryParameter("state"))) {
                cancelLogin();
                return true;
            }
            setIdTokenResult(queryStr);
            finish();
            return true;
        }
        return false;
    }

    public void cancelLogin() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the sign-in pages' history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        PatientPreferences patientPreferences = new PatientPreferences(this);
        NetworkHelper.clearWebCookies(this);
        setContentView(R.layout.activity_aadb2c_wv_login);
        webView = (WebView) findViewById(R.id.webView);
        View view = findViewById(R.id.llBase);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new LoginWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100 and the window progress bar takes 0 to
                // 10000, so 50 becomes 5000, which is half full.
                setProgress(progress * 100);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });

        ViewGroup.LayoutParams params = view.getLayoutParams();
        Point dialogSize = clampedDialogSize(this);
        params.width = dialogSize.x;
        params.height = dialogSize.y;
        view.setLayoutParams(params);


        initAppBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
        toolbar.setTitle("SIGN IN");
        toolbar.setNavigationOnClickListener(this::onCancelClicked);

        String tenant = patientPreferences.getAadTenant();
        String clientId = patientPreferences.getAadClientId();

        redirectUrl = patientPreferences.getAadRedirectUri();

        String policy = patientPreferences.getAadSignInPolicyId();

        // New random values on each creation tie the response to this request; handleRedirect
        // checks the state.
        state = UUID.randomUUID().toString();
        String nonce = UUID.randomUUID().toString();

        // Azure AD B2C authorize request for an id token
        String authUrl;
        // %2$s (the client id) fills both client_id and the scope. There %% yields a literal %, so
        // the scope reads openid%20 followed by the client id. response_mode=query makes the
        // redirect carry id_token and state as query parameters, which is where handleRedirect
        // reads them.
        authUrl = String.format("https://sample-portal.b2clogin.example/%1$s/oauth2/v2.0/"
                        + "authorize?client_id=%2$s&response_type=code+id_token&redirect_uri=%3$s"
                        + "&response_mode=query"
                        + "&scope=openid%%20%2$s"
                        + "&state=%5$s"
                        + "&nonce=%6$s"
                        + "&p=%4$s",
                tenant, clientId, redirectUrl, policy, state, nonce);

        webView.loadUrl(authUrl);
    }

    private class LoginWebViewClient extends WebViewClient {

        /**
         * When offline, a dialog explains the failure, and dismissing it by OK, back or an outside
         * touch cancels the sign-in. When online, the error is only logged and the page stays.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!NetworkHelper.isNetworkAvailable()) {
                new AlertDialog.Builder(AADB2CWVLoginActivity.this)
                        .setTitle(R.string.no_network)
                        .setMessage(R.string.no_network_warning)
                        .setPositiveButton(R.string.ok, null)
                        .setCancelable(true)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                cancelLogin();
                            }
                        }).create().show();

            } else {
                LogUtil.error(this, errorCode + ":" + description);
            }
        }

        /**
         * This overload serves newer platform levels and the String one below serves older ones.
         * Both send the URL through handleRedirect first.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();
            if (handleRedirect(url))
                return true;

            LogUtil.logJson(LoginWebViewClient.class, request);

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleRedirect(url))
                return true;

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
