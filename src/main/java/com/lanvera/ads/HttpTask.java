/*
 * Runs one request to the ad server per instance. doInBackground builds the url on a worker thread
 * and UrlFetcher fetches it, then onPostExecute hands the body to the callback on the main thread.
 * Every failure, from a missing base url to a fetch exception, becomes a null body, so callers
 * only need to check for null. An AsyncTask instance can execute only once, so each request needs
 * a new task.
 */
package com.lanvera.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Asks the ad server for an ad or for the SDK's settings, off the main thread, and hands the body
 * (null on failure) to a callback on the main thread.
 */
final class HttpTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String path;
    private final Callback<String> callback;

    /** path is "settings" or "ad/" followed by the ad type. */
    HttpTask(Context context, String path, Callback<String> callback) {
        this.context = context;
        this.path = path;
        this.callback = callback;
    }

    /**
     * Any exception from the system service counts as offline, so this returns false rather than
     * throwing.
     */
    static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String baseUrl = AdConfig.getBaseUrl();
        // Read from AdConfig on every request; without a base url nothing is sent and the callback
        // gets null.
        if (baseUrl == null || baseUrl.isEmpty()) {
            AdLog.error("No ad server set: call AdConfig.setBaseUrl");
            return null;
        }
        // The identity and device fields are read from DeviceInfo when the request is built, so a
        // request made before the integration check fills them sends whatever they hold then;
        // appendQueryParameter encodes each value.
        String url = Uri.parse(baseUrl + "/" + path).buildUpon()
                .appendQueryParameter("appid", DeviceInfo.getAppId())
                .appendQueryParameter("apikey", DeviceInfo.getApiKey())
                .appendQueryParameter("package", DeviceInfo.getPackageName(context))
                .appendQueryParameter("advid", DeviceInfo.getAdvertisingId())
                .appendQueryParameter("lat", String.valueOf(DeviceInfo.isLimitAdTracking()))
                .appendQueryParameter("idsource", DeviceInfo.getDeviceIdSource())
                .appendQueryParameter("id1", DeviceInfo.getDeviceIdDigest())
                .appendQueryParameter("id2", DeviceInfo.getDeviceIdHexDigest())
                .appendQueryParameter("testmode", String.valueOf(AdConfig.isTestMode()))
                .build().toString();
        try {
            // The active network's type name goes to UrlFetcher along with the url.
            return UrlFetcher.fetch(DeviceInfo.getNetworkName(), url);
        } catch (Exception e) {
            AdLog.warnWithThrowable("Ad server request failed: " + path, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        // Runs on the main thread, with null standing for every failure above.
        callback.onResult(body);
    }
}
