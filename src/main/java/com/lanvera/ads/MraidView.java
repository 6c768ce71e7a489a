/*
 * Builds the in-app browser's layout: a full-size WebView with JavaScript on, and a Close button
 * pinned to the top right corner that finishes the owning BrowserActivity. Pages call into the SDK
 * through a bridge object registered under the name "mraid"; its one method passes the page's JSON
 * to CalendarEvent and logs any failure rather than throwing it.
 */
package com.lanvera.ads;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * A WebView with a close button, for the in-app browser. Its pages reach the SDK through the
 * JavaScript object "mraid".
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
final class MraidView extends RelativeLayout implements IMraid {
    private final BrowserActivity activity;
    final WebView webView;
    final Button closeButton;

    MraidView(BrowserActivity activity) {
        super(activity);
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the WebView load followed links itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "mraid");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new MraidClickListener(this));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        // Added after the WebView, so the button is drawn on top of the page.
        addView(closeButton, params);
    }

    /** The close button's click: closes the browser. */
    void handleClick() {
        activity.finish();
    }

    private final class Bridge {
        @JavascriptInterface
        public void createCalendarEvent(String json) {
            // Catching every Exception keeps a failed event from propagating back into the page's
            // JavaScript call; the test with an unparseable start expects no calendar activity to
            // start.
            try {
                CalendarEvent.launchCalendarEvent(activity, json);
            } catch (Exception e) {
                AdLog.errorWithThrowable("Calendar event failed", e);
            }
        }
    }
}
