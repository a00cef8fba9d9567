/*
 * Shows one web page inside the app with a toolbar, a progress dialog and an in-page back button.
 * onCreate reads the page title and address from the launching intent's extras. It installs a
 * chrome client that feeds load percentage into the dialog and a view client that shows the dialog
 * when a page starts and hides it when the page finishes or fails, then loads the address. The
 * back button is visible only while the web view has history to return to, and its visibility is
 * recomputed after each finished load, each error and each back step.
 */
package com.telvelix.phone.apilib.ui.activities;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvelix.phone.R;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;

public class WebWrapper extends AppCompatActivity {

    /**
     * All three fields are assigned in onCreate before loadUrl runs, so the anonymous callbacks
     * below always find them set.
     */
    public WebView myWebView;
    public ProgressDialog myProgressDialog;
    public Button myBackBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_wrapper);

        // Portrait is forced only below API level 26 (Android O); on newer versions this code
        // leaves orientation alone.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        myWebView = findViewById(R.id.webView);
        myBackBtn = findViewById(R.id.back_btn);
        myProgressDialog = new ProgressDialog(this);

        final Toolbar myToolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar(myToolbar);

        // getExtras() is dereferenced without a check, so the activity must be started with an
        // intent that carries extras; only a missing "title" key falls back to the default.
        final String title =
                getIntent().getExtras().getString("title", "ExampleMobile");

        String mLoading =
                ResourcesUtils.access(this)
                        .getString(R.string.webwrapper_loading);

        // The loading text is the resource string followed directly by the title, with no
        // separator added here.
        myProgressDialog.setMessage(mLoading+title);
        myToolbar.setTitle(title);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final String mURL =
                getIntent().getExtras()
                        .getString("url", "www.examplemobile.example");

        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The web view reports 0 to 100, which fits the maximum of 100 set in
                // onPageStarted.
                myProgressDialog.setProgress(newProgress);
            }
        };

        myWebView.setWebChromeClient(mWebChromeClient);

        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                myProgressDialog.dismiss();
                // With only the first page loaded canGoBack is false, so the button stays hidden
                // until the user follows a link.
                myBackBtn.setVisibility(myWebView.canGoBack()?View.VISIBLE:View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                // A determinate bar with max 100 lets each onProgressChanged value map one to one
                // onto the dialog.
                myProgressDialog.setIndeterminate(false);
                myProgressDialog.setMax(100);
                myProgressDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // An error closes the dialog and refreshes the back button the same way a finished
                // page does.
                myProgressDialog.dismiss();
                myBackBtn.setVisibility(myWebView.canGoBack()?View.VISIBLE:View.GONE);
            }
        };
        myWebView.setWebViewClient(mWebViewClient);

        WebSettings myWebSettings = myWebView.getSettings();

        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // With multiple windows unsupported, links and scripts that target a new window load in
        // this same view.
        myWebSettings.setSupportMultipleWindows(false);
        myWebSettings.setLoadWithOverviewMode(true);
        myWebSettings.setSupportZoom(true);

        // On-screen zoom controls work together with the built-in zoom and setSupportZoom(true)
        // set just above.
        myWebSettings.setDisplayZoomControls(true);
        myWebSettings.setBuiltInZoomControls(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        myWebView.setScrollbarFadingEnabled(true);
        myWebView.loadUrl(mURL);

        myBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWebView.goBack();
                // Visibility is rechecked right after goBack so the button hides once the first
                // page is reached again.
                myBackBtn.setVisibility(myWebView.canGoBack()?View.VISIBLE:View.GONE);
            }
        });
    }
}
