/*
 * Loads banner ads and swaps them inside a FrameLayout. loadAd asks the ad server for a banner and
 * adds a new ImageBanner as loadingBanner, which is given loadingHandler and this view. A message
 * with what 0 promotes it to shownBanner, and what 8 discards it. When an older banner was
 * showing, the new one fades in over it, and the old one is removed once the listener's onComplete
 * runs. canFetchAd and lastAdfetchedTime together limit how often loadAd reaches the server.
 */
package com.lanvera.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AlphaAnimation;

import org.json.JSONObject;

/**
 * A banner view for the host's layout: loadAd() asks the ad server for a banner and shows it.
 */
public class AdView extends AdViewBase {
    /**
     * 45 seconds; it only matters while canFetchAd is false.
     */
    private static final long REFRESH_MILLIS = 45000L;

    final AdEventDispatcher messageHandler = new AdEventDispatcher();
    boolean canFetchAd = true;
    long lastAdfetchedTime;
    private ImageBanner shownBanner;
    private ImageBanner loadingBanner;
    private ImageBanner oldBanner;

    /**
     * Tied to the main looper, so handling that adds or removes views runs on the UI thread
     * whatever thread sends the message.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Promotion leaves canFetchAd false, so the next fetch waits out the refresh time;
            // only what 8 reopens fetching at once.
            if (message.what == 0) {
                showLoadedBanner();
            } else if (message.what == 8) {
                removeView(loadingBanner);
                loadingBanner = null;
                canFetchAd = true;
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    int getAdWidth() {
        // 320 by 50 density-independent pixels in pixels, e.g. 640 by 100 at density 2.0; the cast
        // drops any fraction.
        return (int) (320 * getResources().getDisplayMetrics().density);
    }

    int getAdHeight() {
        return (int) (50 * getResources().getDisplayMetrics().density);
    }

    /**
     * Asks for a new banner, once the last one has been clicked or is older than its refresh time,
     * while the SDK is enabled and its EULA accepted.
     */
    public void loadAd() {
        final Context context = getContext();
        if (!AdManager.canAskForAds(context)) {
            return;
        }
        // A fetch goes ahead if canFetchAd was set back to true, or if 45 seconds have passed
        // since the last fetch started. Example: a request at t=0 still pending at t=30s blocks a
        // new one, but at t=46s another is allowed.
        if (!canFetchAd && System.currentTimeMillis() - lastAdfetchedTime < REFRESH_MILLIS) {
            return;
        }
        // Set before the request goes out, so overlapping calls are held back by the one in
        // flight.
        canFetchAd = false;
        lastAdfetchedTime = System.currentTimeMillis();
        new HttpTask(context, "ad/banner", new Callback<String>() {
            @Override
            public void onResult(String body) {
                if (body == null) {
                    // Each failure path resets canFetchAd, so the next loadAd isn't held back by
                    // the refresh time.
                    canFetchAd = true;
                    messageHandler.onAdError("No banner from the ad server");
                    return;
                }
                try {
                    loadingBanner = new ImageBanner(context, getAdWidth(), getAdHeight(), loadingHandler,
                            new AdData(new JSONObject(body)), new AnimationListener() {
                                @Override
                                public void onComplete() {
                                    dropShownBanner();
                                }
                            }, AdConfig.isTestMode(), AdView.this);
                    addView(loadingBanner);
                } catch (Exception e) {
                    canFetchAd = true;
                    messageHandler.onAdError(e.getMessage());
                }
            }
        }).execute();
    }

    private void showLoadedBanner() {
        // Ignores a message that arrives after the pending banner was already promoted or
        // discarded.
        if (loadingBanner == null) {
            return;
        }
        oldBanner = shownBanner;
        shownBanner = loadingBanner;
        loadingBanner = null;
        // With no previous banner the new one appears without animation, and oldBanner stays null,
        // so dropShownBanner does nothing.
        if (oldBanner != null) {
            // The old banner stays under the new one until the new one has faded in.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            shownBanner.startAnimation(fadeIn);
        }
    }

    private void dropShownBanner() {
        // The old banner is removed, destroyed and cleared, so a later call does nothing.
        if (oldBanner != null) {
            removeView(oldBanner);
            oldBanner.destroy();
            oldBanner = null;
        }
    }
}
