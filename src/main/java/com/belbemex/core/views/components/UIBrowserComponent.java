/*
 * Vertical container holding a thin horizontal progress bar and, once createWebView is called, a
 * WebView that takes the remaining height. createWebView must run before loadUrl, since the
 * WebView field is set only there. The view's context must also be an Activity, because
 * configureWebView casts it. The web client shows the bar while pages load and the chrome client
 * feeds it progress from 0 to 100. The chrome client also handles geolocation by requesting
 * location permission through the current activity before asking the user whether the page's
 * origin may use it.
 */
package com.belbemex.core.views.components;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.views.base.RapportContainerLinear;

import java.lang.ref.WeakReference;

public class UIBrowserComponent extends RapportContainerLinear {
    /**
     * Added first, so it sits above the WebView in the vertical layout.
     */
    private final ProgressBar progressBar;
    private WebView webView;

    public UIBrowserComponent(Context context) {
        this(context, null);
    }

    public UIBrowserComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Negative top and bottom margins of 6 dp let the bar overlap the space above and below
        // it.
        int verticalMargin = -DensityScaler.dpToPx(6);
        layoutParams.setMargins(0, verticalMargin, 0, verticalMargin);
        progressBar.setLayoutParams(layoutParams);

        addView(progressBar);
    }

    public void createWebView() {
        webView = new WebView(getContext());
        // A height of 0 with weight 1 lets the WebView fill whatever height the progress bar
        // leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1f;
        webView.setLayoutParams(layoutParams);
        addView(webView);

        configureWebView();
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript, pinch zoom without on-screen controls, a wide viewport fitted to the screen,
        // and geolocation are enabled, while form data is not saved.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        // The client holds the activity only weakly, so once it is collected the error toast and
        // mail handoff are skipped.
        webView.setWebViewClient(new BrowserWebViewClient((Activity)getContext()));
        webView.setWebChromeClient(new BrowserChromeClient());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private class BrowserWebViewClient extends WebViewClient {
        private final WeakReference<Activity> activityRef;

        private BrowserWebViewClient(Activity activity) {
            // The bar is shown as soon as the client is created, before any page has started.
            progressBar.setVisibility(VISIBLE);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL returns true, which keeps navigation inside this view. The one exception
            // is a mailto URL when the activity is gone, which returns false. A mailto becomes an
            // ACTION_SEND intent and the page reloads. A URL containing .pdf anywhere, such as
            // a.com/x.pdf?y=1, is opened through an embedded document viewer with the original URL
            // encoded as a parameter, and any other URL is loaded into the same view.
            if (url.startsWith("mailto:")) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return false;
                }
                MailTo mailTo = MailTo.parse(url);
                Intent i = buildEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                activity.startActivity(i);
                view.reload();
                return true;
            }
            else if (url.contains(".pdf")) {
                view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            }
            else {
                view.loadUrl(url);
            }
            return true;
        }

        private Intent buildEmailIntent(String email, String subject, String body, String cc) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // A cc value such as a@x,b@y is split on commas into two addresses, and with no cc the
            // extra is null.
            emailIntent.putExtra(Intent.EXTRA_CC, cc != null ? cc.split(",") : null);
            // The message/rfc822 type targets apps that handle mail messages.
            emailIntent.setType("message/rfc822");
            return emailIntent;
        }
    }

    private class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The activity is looked up from the application, not from the view's context, and
            // with none the callback is never invoked.
            CoreBaseActivity activity = CoreApplication.getCurrentActivity();
            if (activity == null) {
                return;
            }

            if (hasLocationPermission(activity)) {
                // Permission has already been granted
                askUserForOrigin(activity, origin, callback);
            }
            else {
                // The request code ties the permission result to this callback, which checks both
                // permissions again instead of reading the result code and answers false if either
                // is still missing.
                int requestCode = 201;
                activity.registerResultCallback(requestCode, new CoreBaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (hasLocationPermission(activity)) {
                            askUserForOrigin(activity, origin, callback);
                        }
                        else {
                            callback.invoke(origin, false, false);
                        }
                    }
                });

                // Permission has not been granted yet (or is denied)
                ActivityCompat.requestPermissions(activity,
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        requestCode
                );
            }
        }

        private boolean hasLocationPermission(Context context) {
            // Both fine and coarse location must be granted, and either one alone counts as
            // missing.
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        /**
         * Each way of closing the dialog answers the callback: OK allows, while the cancel button
         * or a back-press cancel denies. retain is always false, so the choice is not remembered.
         */
        private void askUserForOrigin(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(activity)
                    .setMessage(origin + " wants to use your device location.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100, matching the bar's max set in the constructor.
            progressBar.setProgress(newProgress);
        }
    }
}
