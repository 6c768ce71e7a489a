package com.lanvera.ads;

/**
 * Implemented by the host app to hear about the SDK's ads; set it with AdConfig.setAdListener.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdClicked();

    void onAdShowing();

    void onAdError(String message);

    void onIntegrationError(String message);

    void onAdServerError(int status, String reason);
}
