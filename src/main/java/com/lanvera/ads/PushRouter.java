/*
 * Static helpers that start an activity for an ad's target: the SDK's BrowserActivity with the url
 * as an extra, an ACTION_VIEW intent for a deep-link uri, or a chooser for a plain-text share.
 */
package com.lanvera.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens what an ad leads to: a url in the in-app browser, a deep link, or a share chooser.
 */
final class PushRouter {

    private PushRouter() {
    }

    static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        // NEW_TASK is needed because the context may be the Application rather than an Activity,
        // as it is in the tests.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void openUriScheme(Context context, String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void shareText(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
