/*
 * Shows one of three kinds of content in a WebView, chosen from the launching intent: a web
 * address, inline HTML, or a local pdf path opened in the bundled pdf.js viewer. Each static
 * launch method puts one extra ("url", "html" or "pdf") into the intent. onCreate reads all three
 * extras, configures the WebView, and loadContent loads the first non-null one in that order.
 * configureWebView must run after the extras are read, because it picks pdf settings or the mail
 * and geolocation clients from pdfPath. The inner clients share the activity's views and write
 * currentUrl, which the refresh and open-external menu actions then read.
 */
package com.belbemex.core.ui.hyperlink;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.controllers.containers.HubNavigationController;
import com.belbemex.core.ui.CoreBaseActivity;
import com.belbemex.core.ui.CorePortalBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Web browser activity for viewing hyperlinks, html content or pdf files we have stored locally.
 *
 * Loads hyperlinks and renders pdf files using the bundled pdf.js viewer.
 */
public class BrowserActivity extends CorePortalBaseActivity
{
   private WebView webView;
   private String  url;
   private String  htmlContent;
   private String  pdfPath;
   private LinearLayout container;
   private HubNavigationController navigationController;
   private TextView titleView, urlView;
   private ProgressBar progressBar;
   /**
    * Address of the last page that finished loading. Only MailLinkWebViewClient.onPageFinished
    * writes it, so it stays null until a page completes.
    */
   private String currentUrl;
   /**
    * Reference to this activity that the inner client uses as the context for its error toasts.
    */
   final Activity activity = this;

   /**
    * Applies the shared settings first, then one of two branches. A pdf gets file access from file
    * URLs for the local viewer and a plain chrome client. Anything else gets no caching, no saved
    * form data, the mail-intercepting client and the geolocation prompt handler.
    */
   private void configureWebView()
   {
      WebSettings webSetting = this.webView.getSettings();
      webSetting.setJavaScriptEnabled(true);
      webSetting.setUseWideViewPort(true);
      webSetting.setBuiltInZoomControls(true);
      webSetting.setDisplayZoomControls(false);
      webSetting.setLoadWithOverviewMode(true);
      webSetting.setGeolocationEnabled(true);
      webSetting.setDomStorageEnabled(true);

      // Specific settings if rendering pdf.
      if(pdfPath != null && this.webView != null)
      {
         webView.setBackgroundColor(Color.LTGRAY);
         webView.clearCache(true);
         webSetting.setAllowFileAccessFromFileURLs(true);
         webSetting.setAllowUniversalAccessFromFileURLs(false);
         webSetting.setAllowFileAccess(true);
         // With this plain chrome client, pdf load progress never reaches updateProgress, and no
         // WebViewClient is set on this branch.
         webView.setWebChromeClient(new WebChromeClient());
      }
      // Not pdf, enable mail intent basically to send mail.
      else
      {
         webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
         webSetting.setSaveFormData(false);
         // The client keeps this activity only through a weak reference, which it uses to start
         // mail intents.
         webView.setWebViewClient(new MailLinkWebViewClient(this));
         webView.setWebChromeClient(new GeolocationChromeClient());
      }
   }

   /**
    * A null title is ignored, so a page without a title leaves the previous text in place.
    */
   private void setTitleText(String title)
   {
      if(title != null)
      {
         if(titleView != null)
            titleView.setText(title);
      }
   }

   private void setUrlText(String text)
   {
      if(text != null)
      {
         if(urlView != null)
            urlView.setText(text);
      }
   }

   /**
    * Must run after setContentView, because findViewById searches the inflated layout. Every later
    * method uses these fields.
    */
   private void bindViews()
   {
      titleView = (TextView) findViewById(com.belbemex.core.R.id.browserTitle);
      urlView = (TextView) findViewById(com.belbemex.core.R.id.browserUrl);
      progressBar = (ProgressBar) findViewById(com.belbemex.core.R.id.browserProgress);
      webView = (WebView) findViewById(com.belbemex.core.R.id.browserWebView);
      container = (LinearLayout) findViewById(com.belbemex.core.R.id.browserContainer);
   }

   private void refreshUrlText()
   {
      setUrlText(url);
   }

   /**
    * Each launcher sets exactly one extra. loadContent gives url precedence over html and html
    * over pdf, so the extra chosen here decides which loader runs.
    */
   public static void launchHtml(Context context, String html)
   {
      Intent intent = new Intent(context, BrowserActivity.class);
      intent.putExtra("html", html);
      context.startActivity(intent);
   }

   public static void launchPdf(Context context, String pdf)
   {
      Intent intent = new Intent(context, BrowserActivity.class);
      intent.putExtra("pdf", pdf);
      context.startActivity(intent);
   }

   public static void launchUrl(Context context, String url)
   {
      Intent intent = new Intent(context, BrowserActivity.class);
      intent.putExtra("url", url);
      context.startActivity(intent);
   }

   /**
    * Example: content "50% off #1" is passed as "50%25 off %231", which the data URL decodes back
    * to the original text.
    */
   private void loadHtml()
   {
      if(htmlContent != null)
      {
         // Inline content has no address of its own, so the title and url rows are hidden.
         // loadData puts the content in a data URL, so '%' and '#' are escaped to stay text.
         webView.loadData(htmlContent.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
         titleView.setVisibility(View.GONE);
         urlView.setVisibility(View.GONE);
      }
   }

   /**
    * The path is URI-encoded before it becomes the viewer's file query parameter, so characters
    * such as '&', '?' or spaces in the path don't split the query. The title and url rows are
    * hidden, as for inline HTML.
    */
   private void loadPdf()
   {
      if(pdfPath != null)
      {
         webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdfPath));
         titleView.setVisibility(View.GONE);
         urlView.setVisibility(View.GONE);
      }
   }

   private void loadWebUrl()
   {
      if(this.url != null)
      {
         if (!this.url.startsWith("http://") && !this.url.startsWith("https://"))
            this.url = "http://" + this.url;
         // The url row shows the normalized address right away; onPageFinished later replaces it
         // with the address the page actually ended on.
         refreshUrlText();
         webView.loadUrl(this.url);
         // Reload the page once more after 500 ms.
         webView.postDelayed(new Runnable()
         {
            @Override
            public void run()
            {
               // This runs on the UI thread through the view's message queue. It reads the url
               // field when it runs, so it loads the normalized address set above.
               webView.reload();
               webView.loadUrl(BrowserActivity.this.url);
            }
         }, 500);
      }
   }

   /**
    * Loads at most one source, checking url, then html, then pdf. With no extras nothing is loaded
    * and the view stays blank.
    */
   private void loadContent()
   {
      if(this.url != null)
         loadWebUrl();
      else if(this.htmlContent != null)
         loadHtml();
      else if (pdfPath != null)
         loadPdf();
   }
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(com.belbemex.core.R.layout.activityBrowser);
      bindViews();
      // Turns on the window's progress feature; page progress itself is shown on the layout's
      // progressBar through updateProgress.
      getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
      initAppBar();

      url = getIntent().getStringExtra("url");
      htmlContent = getIntent().getStringExtra("html");
      pdfPath = getIntent().getStringExtra("pdf");

      configureWebView();
      loadContent();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      this.getMenuInflater().inflate(com.belbemex.core.R.menu.browserMenu, menu);
      return true;
   }

   /**
    * Back and forward act only when the WebView has history in that direction. Open-external does
    * nothing until a page has finished loading. The method returns false for every item, including
    * the ones it handled.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int itemId = item.getItemId();
      if (itemId == com.belbemex.core.R.id.actionBack) {
         if (webView != null && webView.canGoBack()) {
            webView.goBack();
         }
      }
      if (itemId == com.belbemex.core.R.id.actionForward) {
         if (webView != null && webView.canGoForward()) {
            webView.goForward();
         }
      }
      if (itemId == com.belbemex.core.R.id.actionRefresh) {
         if (webView != null) {
            // currentUrl is only set in onPageFinished, so refresh (falling back to the launched url)
            // and open-external act on the last finished page, which may differ from the launched url
            // after redirects.
            webView.loadUrl(currentUrl != null ? currentUrl : url);
         }
      }
      if (itemId == com.belbemex.core.R.id.actionOpenExternal) {
         if (currentUrl != null) {
            CoreApplication.getInstance().getActivityNavigator().openUrl(this, currentUrl, true);
         }
      }
      return false;
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      if (navigationController != null)
         navigationController.pauseView();
   }

   /**
    * For html or pdf content there is no url, so all four navigation actions are hidden. findItem
    * relies on the browserMenu resource defining each of these ids.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      if(url == null)
      {
         menu.findItem(com.belbemex.core.R.id.actionRefresh).setVisible(false);
         menu.findItem(com.belbemex.core.R.id.actionOpenExternal).setVisible(false);
         menu.findItem(com.belbemex.core.R.id.actionBack).setVisible(false);
         menu.findItem(com.belbemex.core.R.id.actionForward).setVisible(false);
      }

      super.onPrepareOptionsMenu(menu);
      return true;
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      if (navigationController != null)
         navigationController.resumeView();
   }

   /**
    * Called from GeolocationChromeClient.onProgressChanged with the WebView's load progress, which
    * runs from 0 to 100.
    */
   public void updateProgress(int progress)
   {
      progressBar.setProgress(progress);
   }

   /**
    * Override the WebViewClient so we can intercept mail clicks to start mail activity.
    */
   private class MailLinkWebViewClient extends WebViewClient
   {
      /**
       * Weak, so this client does not keep the activity reachable by itself. Once the reference is
       * cleared, mailto links fall through without starting mail.
       */
      private final WeakReference<Activity> activityRef;

      /**
       * ACTION_SEND with the message/rfc822 type lets the chooser offer mail apps. EXTRA_EMAIL and
       * EXTRA_CC take arrays, so single addresses are wrapped, and a null cc stores a null extra.
       */
      private Intent buildEmailIntent(Context context, String to, String subject, String body, String cc)
      {
         final Intent emailIntent = new Intent(Intent.ACTION_SEND);
         emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
         emailIntent.putExtra(Intent.EXTRA_TEXT, body);
         emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
         emailIntent.putExtra(Intent.EXTRA_CC, cc != null ? new String[] { cc } : null);
         emailIntent.setType("message/rfc822");

         return emailIntent;
      }

      /**
       * Records the view's current URL rather than the callback argument, and that value feeds the
       * url row and the refresh and open-external actions. It also hides the progress bar that
       * onPageStarted showed.
       */
      @Override
      public void onPageFinished(WebView view, String url)
      {
         super.onPageFinished(view, url);
         currentUrl = view.getUrl();
         setTitleText(view.getTitle());
         setUrlText(currentUrl);
         progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
         super.onPageStarted(view, url, favicon);
         progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
         // Each reported error shows a short toast with the description the WebView gives.
         Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
      }

      /**
       * Every navigation is handled here and every path returns true, so the WebView never follows
       * a link on its own. Mailto links open a send-mail intent, addresses containing ".pdf" go to
       * the online viewer, and all others are loaded explicitly into this same WebView.
       */
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
         if (url.startsWith("mailto:"))
         {
            Activity activity = activityRef.get();
            if (activity != null)
            {
               // MailTo.parse reads the recipient, subject, body and cc from the link; any field
               // the link does not contain comes back null.
               MailTo mailTo = MailTo.parse(url);
               Intent i = buildEmailIntent(activity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
               activity.startActivity(i);
               view.reload();
               return true;
            }
         }
         else if (url.contains(".pdf")) {
            // Any address containing ".pdf" anywhere, not only at the end, goes through the
            // embedded online document viewer with the address encoded as its url parameter.
            view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
         }
         else
         {
            view.loadUrl(url);
         }

         return true;
      }

      /**
       * Shows the progress bar when the client is built, so it stays visible from configureWebView
       * until the first onPageFinished.
       */
      private MailLinkWebViewClient(Activity activity)
      {
         progressBar.setVisibility(View.VISIBLE);
         activityRef = new WeakReference<>(activity);
      }
   }

   /**
    * Answers page location requests. It grants at once when fine and coarse location are both
    * already granted; otherwise it asks the user through the current activity and answers once
    * that result arrives. It also forwards load progress to the progress bar.
    */
   private class GeolocationChromeClient extends WebChromeClient
   {
      @Override
      public void onGeolocationPermissionsShowPrompt(
         final String origin, final GeolocationPermissions.Callback callback)
      {
         // The request goes through the application's current activity, which may not be this one.
         // When there is none, the callback is never invoked and the page gets no answer.
         final CoreBaseActivity activity = CoreApplication.getCurrentActivity();
         if (activity == null)
            return;

         if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
         {
            // The false retain flag means the grant is not remembered, so the origin is asked
            // again on its next request.
            callback.invoke(origin, true, false);
         }
         else
         {
            // Registered before the request so a result for code 201 always finds the callback;
            // the result answers the origin with whether the permission is now granted. The code must
            // match the request below.
            activity.registerResultCallback(201, new CoreBaseActivity.ActivityResultCallback()
            {
               @Override
               public void onResult(int requestCode, Intent data)
               {
                  callback.invoke(origin, ContextCompat.checkSelfPermission(activity,
                     Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED, false);
               }
            });

            androidx.core.app.ActivityCompat.requestPermissions(
               activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.ACCESS_COARSE_LOCATION}, 201);
         }
      }

      @Override
      public void onProgressChanged(WebView view, int progress)
      {
         updateProgress(progress);
         super.onProgressChanged(view, progress);
      }
   }
}
