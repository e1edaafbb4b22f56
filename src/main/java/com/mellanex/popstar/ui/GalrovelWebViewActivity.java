package com.mellanex.popstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the address it is started with, such as the terms or the privacy policy.
 */
public class GalrovelWebViewActivity extends Activity {
    private final static String EXTRA_URL = "url";

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, GalrovelWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
