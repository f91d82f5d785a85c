/*
 * Shows the web page at a URL passed in the fragment arguments inside a WebView, with a progress
 * bar tracking the load. newInstance stores the URL under "URL" and onCreate reads it back.
 * onCreateView binds the views before configureWebView runs, because the clients and the first
 * load need both views to exist. Load progress flows from the chrome client to onValueChanged,
 * which drives the progress bar. The view client tells the hosting activity, which must implement
 * WebPageListener, when a page finishes, and the activity is told again on each resume so it can
 * read getPageTitle.
 */
package com.belbemex.patientportal.epilepsynet.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.graphnethealth.mygmphr.R;
import com.belbemex.patientportal.epilepsynet.ValueListener;

/**
 * Page showing the web content of a given URL.
 *
 */
public class AboutWebFragment extends Fragment implements ValueListener {

    /**
     * Framework callback interface.
     */
    public interface WebPageListener {
        /**
         * Called when title of the web page is changed.
         *
         * @param webPage   the resumed framgent that is display the new title.
         */
        public void onWebTitleChanged(AboutWebFragment webPage);
    }

    /**
     * The constructor makes the progress bar visible, so the client must be built only after
     * bindViews has set progressBar; configureWebView keeps that order.
     */
    private class WebPageViewClient extends WebViewClient {
        public WebPageViewClient() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Tells the host the title may have changed once a page finishes, then hides the
            // progress bar whatever progress was last reported.
            listener.onWebTitleChanged(AboutWebFragment.this);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each navigated URL in this same WebView and returns true to mark the
            // navigation as handled here, so links keep opening inside this fragment.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Passes each WebView progress update, reported from 0 to 100, to the ValueListener given at
     * construction; configureWebView passes the fragment itself, so updates reach onValueChanged.
     */
    private class WebPageChromeClient extends WebChromeClient {
        private ValueListener listener;

        public WebPageChromeClient(ValueListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            listener.onValueChanged(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement
     * WebPageListener throws ClassCastException there.
     */
    private WebPageListener listener;
    private WebView webView;
    private ProgressBar progressBar;

    private String pageUrl;

    /**
     * Both ids must exist in fragment_ep_about_web; otherwise the fields stay null and
     * configureWebView fails on its first call.
     */
    private void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.wvUrl);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbProgress);
    }

    public AboutWebFragment() {
    }

    /**
     * Stores the URL under the key "URL", which is the key onCreate reads. A fragment made with
     * the empty constructor and no arguments gets null from getArguments() in onCreate.
     */
    public static AboutWebFragment newInstance(String url) {
        AboutWebFragment fragment = new AboutWebFragment();
        Bundle args = new Bundle(1);
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enables JavaScript and DOM storage. Wide viewport with overview mode fits the page to the
     * screen width. Pinch zoom is on, while the on-screen zoom buttons are hidden.
     */
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webView.setWebViewClient(new WebPageViewClient());
        webView.setWebChromeClient(new WebPageChromeClient(this));


        webView.loadUrl(pageUrl);
        // reload the page shortly after the first load
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
                webView.loadUrl(pageUrl);
            }
        },500);
    }

    @Override
    public void onValueChanged(int value) {
        // Every update moves the bar. Only a value of exactly 100 hides it; lower values leave its
        // visibility as it was.
        progressBar.setProgress(value);
        if (value == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public String getPageTitle() {
        // Returns an empty string until onCreateView has created the WebView.
        return webView != null ? webView.getTitle() : "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (WebPageListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUrl = getArguments().getString("URL");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_ep_about_web, container, false);
        bindViews(fragmentView);

        configureWebView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host can refresh the shown title when it returns to this
        // page.
        listener.onWebTitleChanged(this);
    }
}
