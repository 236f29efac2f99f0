/*
 * Builds a WebView in code, makes it the whole screen and loads the URL taken from the launching
 * intent.
 */
package com.renrevan.meddailytracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the document at the URL given as the extra "pdfURL".
 */
public class documentViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Document");

        WebView webView = new WebView(this);
        // A plain WebViewClient keeps links opened in this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("pdfURL"));
    }
}
