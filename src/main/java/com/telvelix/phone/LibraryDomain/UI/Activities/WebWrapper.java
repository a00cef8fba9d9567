/*
 * Shows a web page inside the app. onCreate reads the "url" and "title" extras from the launching
 * intent, puts the title on the toolbar and loads the URL into a WebView. The WebViewClient and
 * WebChromeClient share one ProgressDialog: it is shown when a page starts, fed percentage
 * progress, and dismissed when the page finishes or fails. A back button, visible only while the
 * WebView has history to return to, steps back through visited pages, and the toolbar's navigation
 * icon closes the activity.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.R;

public class WebWrapper extends AppCompatActivity {
    WebView myWebView;
    ProgressDialog myProgressDialog;
    Button myBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_wrapper);
        myWebView = (WebView) findViewById(R.id.webView);
        myBackBtn = (Button) findViewById(R.id.back_btn);

        myProgressDialog = new ProgressDialog(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Uses the given default when the extras have no "title" key; the same title goes into
        // both the dialog message and the toolbar.
        String title = getIntent().getExtras().getString("title", "TelveLix");
        String loading_str = ResourcesUtils.access(this).getString(R.string.webwrapper_loading);
        // The loading string and the title are joined directly, with no separator added here.
        myProgressDialog.setMessage(loading_str + title);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        // Toolbar navigation closes the whole screen instead of stepping back through WebView
        // history; the back button handles that.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getExtras().getString("url", "www.webwrapper.example");
        WebChromeClient webChromeClient = new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress arrives as 0 to 100, matching the maximum set in onPageStarted, so a
                // value of 40 fills the bar to 40 percent.
                myProgressDialog.setProgress(progress);
            }
        };
        myWebView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient()
        {
            public void onPageFinished(WebView view, String url) {
                myProgressDialog.dismiss();
                // Runs after each page load, so the back button appears once a link has been
                // followed and hides again on the first page.
                myBackBtn.setVisibility(myWebView.canGoBack() ? View.VISIBLE : View.GONE);
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set to determinate with a maximum of 100 at each page start, so
                // onProgressChanged values map straight onto the bar.
                myProgressDialog.setIndeterminate(false);
                myProgressDialog.setMax(100);
                myProgressDialog.show();
            }
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                myProgressDialog.dismiss();
                myBackBtn.setVisibility(myWebView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        };
        myWebView.setWebViewClient(webViewClient);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);

        //start the load
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(true);
        myWebView.loadUrl(url);
        myBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWebView.goBack();
                // Visibility is checked again after stepping back, and onPageFinished checks it
                // once more when the earlier page has loaded.
                myBackBtn.setVisibility(myWebView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
