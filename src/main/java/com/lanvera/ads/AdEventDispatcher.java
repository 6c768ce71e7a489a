/*
 * Forwards SDK events to whatever AdListener AdConfig holds at the moment of each call, so a
 * listener set or replaced later still receives later events. With no listener, errors and server
 * answers are still logged, but load and click events are dropped silently.
 */
package com.lanvera.ads;

/**
 * Hands the SDK's ad events on to the host's AdListener, when one is set.
 */
class AdEventDispatcher {

    void onAdError(String message) {
        AdLog.warn("Ad error: " + message);
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdError(message);
        }
    }

    void onAdLoadedListener() {
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    void onAdClickedListener() {
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    void onIntegrationError(String message) {
        AdLog.error(message);
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onIntegrationError(message);
        }
    }

    /**
     * Unlike onAdError, it keeps the status and the reason apart, so the listener receives them as
     * separate arguments.
     */
    void dispatchError(int status, String reason) {
        AdLog.warn("Ad server answered " + status + ": " + reason);
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdServerError(status, reason);
        }
    }
}
