package com.lanvera.ads;

import android.util.Log;

/**
 * The SDK's log: every message goes to android.util.Log under one tag.
 */
final class AdLog {
    private static final String TAG = "LanveraAds";

    private AdLog() {
    }

    static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    static void errorWithThrowable(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    static void warnWithThrowable(String message, Throwable throwable) {
        Log.w(TAG, String.valueOf(message), throwable);
    }

    /** Logged at debug level only, so that it stays out of the host's usual log. */
    static void silentError(String message, Throwable throwable) {
        Log.d(TAG, String.valueOf(message), throwable);
    }

    /** Called where a message was built and dropped: it does nothing. */
    static void noop() {
    }
}
