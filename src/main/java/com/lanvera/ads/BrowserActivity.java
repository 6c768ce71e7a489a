package com.lanvera.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * The in-app browser: shows the url of its intent in an MraidView.
 */
public class BrowserActivity extends Activity {
    static final String EXTRA_URL = "com.lanvera.ads.url";

    MraidView mraidView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mraidView = new MraidView(this);
        setContentView(mraidView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            mraidView.webView.loadUrl(url);
        }
    }
}
