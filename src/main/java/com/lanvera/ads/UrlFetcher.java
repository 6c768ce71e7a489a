/*
 * Performs HTTP GETs when run. Built with one url and a callback, it hands that url's body to the
 * callback. Built with an array and no callback, it requests each url in turn and discards the
 * bodies, as for beacons. Each request goes through fetch; a failed url is logged and skipped, so
 * the remaining urls are still requested and the callback is not called for that url.
 */
package com.lanvera.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one url and hands its body to a callback, or GETs each of a list of beacon urls.
 */
final class UrlFetcher implements Runnable {
    private final String networkName;
    private final String[] urls;
    private final Callback callback;

    UrlFetcher(String networkName, String url, Callback callback) {
        this.networkName = networkName;
        this.urls = new String[] {url};
        this.callback = callback;
    }

    UrlFetcher(String networkName, String[] urls) {
        this.networkName = networkName;
        this.urls = urls;
        this.callback = null;
    }

    @Override
    public void run() {
        for (String url : urls) {
            try {
                String body = fetch(networkName, url);
                if (callback != null) {
                    callback.onResult(body);
                }
            } catch (IOException e) {
                AdLog.warnWithThrowable("Request failed: " + url, e);
            }
        }
    }

    /** GETs url, sending the network type, and returns the body; a status of 400 or more throws. */
    static String fetch(String networkName, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("X-Network", networkName);
            // getResponseCode sends the request; checking it before getInputStream turns any 4xx
            // or 5xx status into an IOException that carries the status and the url.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
