/*
 * launch packs the address and a title resource into the intent. onCreate reads them back,
 * configures a zoomable, width-fitting WebView with JavaScript on, and loads the page.
 */
package com.belbemex.patientportal.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;

/**
 * Shows a web page inside a WebView.
 * url - String parameter, the page to load.
 * title - int parameter, set the name of the activity.
 */
public class PrivacyActivity extends CorePortalBaseActivity{
    /**
     * Kept as a field so the client below can load followed links into it.
     */
    private WebView webView;

    public static void launch(CoreBaseActivity activity, String url, int title) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width; pinch zoom stays on
        // while the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, and returning true stops the system from
                // handling it, so the user stays on this screen.
                webView.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
        // A missing title extra falls back to the privacy policy title.
        setTitle(getIntent().getIntExtra("title", R.string.title_privacy_policy));
    }
}
