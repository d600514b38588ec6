/*
 * An activity that shows one web page in a WebView, with an up arrow in the action bar that closes
 * it.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the participating jurisdictions page, whose address is Constants.URL_PARTICIPATING_JURISDICTIONS.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participating_jurisdictions);
        // getActionBar returns null when the theme has no action bar, so this screen needs a theme
        // that has one.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Participating Jurisdictions");
        WebView webView = findViewById(R.id.webView);
        // Links and redirects stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.URL_PARTICIPATING_JURISDICTIONS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the call to super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
