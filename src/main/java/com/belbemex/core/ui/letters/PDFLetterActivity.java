/*
 * Displays a local pdf, whose path arrives as the "filePath" intent extra, in the bundled pdf.js
 * viewer inside a WebView, with the "title" extra shown in a custom action bar. Horizontal flings
 * over the WebView call the viewer's goNext or goPrevious JavaScript functions, but only while
 * isPageFitted reports false. onCreate wires gestures and WebView settings, then reads the extras
 * and loads the viewer. onPause calls CacheFiles.deleteCacheFile for "Letters" every time the
 * screen pauses.
 */
package com.belbemex.core.ui.letters;


import com.belbemex.core.R;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.communication.CacheFiles;
import com.belbemex.core.controllers.containers.HubNavigationController;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.ui.CorePortalBaseActivity;

/**
 * @deprecated Older screen rendering a pdf letter inside the application.
 */
@Deprecated
public class PDFLetterActivity extends CorePortalBaseActivity
{
    private HubNavigationController navigationController;
    private WebView  webView;
    private String title, filePath;
    private LinearLayout container;

    /**
     * Turns off the home, up and title elements, so only the custom view set afterwards is shown.
     */
    private void hideActionBarItems(ActionBar actionBar)
    {
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Must run after title is read from the intent; otherwise the bar shows "No title".
     */
    private void setupCustomActionBar()
    {
        ActionBar actionBar = getActionBar();
        hideActionBarItems(actionBar);
        if(actionBar != null)
        {
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout view = (LinearLayout) inflater.inflate(com.belbemex.core.R.layout.customActionBar, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(view);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView textView = (TextView)view.findViewById(com.belbemex.core.R.id.actionBarTitle);
            if(textView != null)
            {
                if(title != null)
                    textView.setText(title);
                else
                    textView.setText("No title");
            }
        }
    }

    /**
     * Compares the scale that would fit the whole content height into the view with the current
     * scale. Example: view height 1000 and content height 4000 give 25; at scale 1.5 the current
     * value is 150, and since 25 < 150 the method returns true. A content height of 0 makes the
     * ratio infinite, which casts to Integer.MAX_VALUE, so the result is false.
     */
    private boolean isPageFitted()
    {
       if(this.webView != null)
       {
          int smallestScalePercent, currentScalePercent;
          float contentHeight = this.webView.getContentHeight();
          smallestScalePercent = (int)(((float)webView.getHeight() / contentHeight) * 100f);
          currentScalePercent = (int) (webView.getScale() * 100f);
          if (smallestScalePercent < currentScalePercent)
             return true;
       }

       return false;
    }

    /**
     * JavaScript runs the pdf.js viewer, and file-URL access lets the viewer page read the local
     * pdf through a file URL; universal access from file URLs stays off.
     */
    private void configureWebView()
    {
       if(this.webView != null)
       {
          webView.setBackgroundColor(Color.LTGRAY);
          webView.clearCache(true);
          WebSettings webSetting = webView.getSettings();
          webSetting.setJavaScriptEnabled(true);
          webSetting.setLoadWithOverviewMode(true);
          webSetting.setAllowFileAccessFromFileURLs(true);
          webSetting.setUseWideViewPort(true);
          webSetting.setAllowUniversalAccessFromFileURLs(false);
          webSetting.setBuiltInZoomControls(true);
          webSetting.setDisplayZoomControls(false);

          webView.setWebChromeClient(new WebChromeClient());
       }
    }

    /**
     * The detector's result becomes the touch listener's result, so events it reports as handled
     * are not passed on to the WebView.
     */
    private void setupSwipeGestures()
    {
       // Gesture detection
       GestureDetector gestureDetector = new GestureDetector(this, new SwipeGestureListener());
       webView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
             return gestureDetector.onTouchEvent(event);
          }
       });
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
       public SwipeGestureListener()
       {
          super();
       }

       @Override
       public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
       {
          // Multi-touch gestures such as pinch zoom are never treated as page swipes, and a
          // missing start or end event is ignored.
          if(e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
             return false;
          else
          {
             // A swipe must travel more than 50 dp horizontally and move faster than 400 px per
             // second. Right to left means the next page, and left to right means the previous
             // page.
             if (e1.getX() - e2.getX() > DensityScaler.dpToPx(50) && Math.abs(velocityX) > 400)
             {
                if(!isPageFitted())
                   webView.loadUrl("javascript:goNext()");
                // The fling counts as handled even when isPageFitted blocks the page change.
                return true;
             }
             else if (e2.getX() - e1.getX() > DensityScaler.dpToPx(50) && Math.abs(velocityX) > 400)
             {
                if(!isPageFitted())
                   webView.loadUrl("javascript:goPrevious()");
                return true;
             }
          }

          return false;
       }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activityPdfLetter);
       webView = (WebView) findViewById(com.belbemex.core.R.id.pdfLetterWebView);
       container = (LinearLayout) findViewById(com.belbemex.core.R.id.pdfLetterContainer);
       initAppBar();
       // setupSwipeGestures uses webView directly, so it depends on the findViewById call above.
       setupSwipeGestures();
       configureWebView();
       Intent calledIntent = getIntent();
       title = calledIntent.getStringExtra("title");
       filePath = calledIntent.getStringExtra("filePath");

       // Runs after the extras are read, so the action bar can show the title from the intent.
       setupCustomActionBar();

       // Load the file in the bundled pdf.js viewer.
       webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(filePath));
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
       super.onCreateOptionsMenu(menu);
       return false;
    }

    @Override
    public void onPause()
    {
       super.onPause();
       if (navigationController != null)
          navigationController.pauseView();
       // The "Letters" cache is deleted on every pause, not only when the screen finishes.
       CacheFiles.deleteCacheFile("Letters");
    }

    @Override
    protected void onResume()
    {
       super.onResume();
       if (navigationController != null)
          navigationController.resumeView();
    }
}
