/*
 * Runs an interstitial ad in one of two modes, chosen by whether the launching intent carries a
 * video url. playVideo takes the media file, impression beacon and click-through url from a parsed
 * VAST ad and starts this activity in a new task. onCreate then plays the video full screen, opens
 * the click url on a tap and sends the impression beacon on a separate thread. Without a video url
 * it builds an OverlayAdDialog instead, and onDestroy dismisses that dialog if it is still
 * showing.
 */
package com.lanvera.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Shows an interstitial ad: the overlay that OverlayAdDialog.loadFromJson starts it for, or a
 * VAST video when the SDK's own intent carries one.
 */
public class AdActivity extends Activity {
    /**
     * Keys shared by playVideo and onCreate; an absent video url is what selects overlay mode.
     */
    private static final String EXTRA_VIDEO_URL = "com.lanvera.ads.video_url";
    private static final String EXTRA_IMPRESSION_URL = "com.lanvera.ads.impression_url";
    private static final String EXTRA_CLICK_URL = "com.lanvera.ads.click_url";

    OverlayAdDialog overlay;
    VideoView videoView;

    /** Plays the linear creative of a parsed VAST ad. */
    static void playVideo(Context context, XmlParser vast) {
        XmlParser.Creative linear = vast.getLinearCreative();
        // Both checks must pass before the intent is built, because onCreate reads a null video
        // url as overlay mode and would show an overlay instead of the video.
        if (linear == null || linear.getMediaFileUrl() == null) {
            throw new IllegalArgumentException("The VAST ad has no linear media file");
        }
        Intent intent = new Intent(context, AdActivity.class);
        // Needed because the context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_VIDEO_URL, linear.getMediaFileUrl());
        // The impression and click urls may be null; onCreate checks each one before use.
        intent.putExtra(EXTRA_IMPRESSION_URL, vast.getImpressionBeaconUrl());
        intent.putExtra(EXTRA_CLICK_URL, linear.getVideoClickThrough());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
        if (videoUrl == null) {
            // It shows itself once its page has loaded.
            overlay = new OverlayAdDialog(this);
            return;
        }
        final String impressionUrl = intent.getStringExtra(EXTRA_IMPRESSION_URL);
        final String clickUrl = intent.getStringExtra(EXTRA_CLICK_URL);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                finish();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the press of a touch opens the click url, so one tap opens it once.
                // Returning true consumes every touch, so the VideoView's own touch handling never
                // runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN && clickUrl != null) {
                    PushRouter.openUrl(AdActivity.this, clickUrl.trim());
                }
                return true;
            }
        });
        videoView.start();
        if (impressionUrl != null) {
            // The beacon is fetched on a named thread to keep network work off the main thread; it
            // is sent once per onCreate.
            new Thread(new UrlFetcher(DeviceInfo.getNetworkName(), new String[] {impressionUrl}), "vimp").start();
        }
    }

    @Override
    protected void onDestroy() {
        if (overlay != null && overlay.isShowing()) {
            overlay.dismiss();
        }
        super.onDestroy();
    }
}
