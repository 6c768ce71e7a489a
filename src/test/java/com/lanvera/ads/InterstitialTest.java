/*
 * Robolectric tests of interstitial ads: smartwall and video ads started through AdManager open
 * AdActivity, which the test builds from the captured intent before driving the overlay's WebView
 * and JavaScript bridge, or the VideoView, by hand. Further cases cover parseAdJson with a server
 * error and with text that is not JSON, the spacing of repeated starts, and caching: a cached ad
 * is shown once, and an ad whose stored expiry lies in the past is no longer available.
 */
package com.lanvera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.lanvera.ads.AdConfig.AdType;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** startInterstitialAd, parseAdJson and showCachedAd, with the overlay and the video in AdActivity. */
public class InterstitialTest extends SdkTestBase {
    private AdManager manager;

    @Before
    public void startSdk() {
        acceptAds();
        manager = new AdManager(app, null);
    }

    private AdActivity launch(Intent intent) {
        // Robolectric starts no activity by itself; building from the captured intent and calling
        // setup takes the activity through creation to resumed and visible.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void smartwallOverlayShowsTheServedPageAndReportsItsEvents() throws Exception {
        manager.startInterstitialAd(AdType.smartwall);
        AdActivity activity = launch(awaitStarted(AdActivity.class));
        WebView page = activity.overlay.findViewById(54);
        ShadowWebView shadowPage = shadowOf(page);
        assertTrue(shadowPage.getLastLoadDataWithBaseURL().data.contains("Smart Wall ad"));
        // The overlay stays hidden until the page finishes, which the test triggers by hand.
        assertFalse(activity.overlay.isShowing());

        shadowPage.getWebViewClient().onPageFinished(page, null);
        assertTrue(activity.overlay.isShowing());
        // The show is reported to the server's /event path with code 43; the close below reports
        // code 45.
        awaitHit("/event?ad=smartwall&code=43");
        assertTrue(events.contains("showing"));

        // A touch that opens nothing leaves the page's own later loads in the page.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowPage.getWebViewClient().onLoadResource(page, server.baseUrl() + "/pixel.png");
        assertTrue(activity.overlay.isShowing());
        // The touch opened nothing, so the overlay still shows and no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The served page's close button calls the bridge.
        shadowPage.getJavascriptInterface("Overlay").getClass().getMethod("close").invoke(shadowPage.getJavascriptInterface("Overlay"));
        assertTrue(activity.isFinishing());
        awaitHit("/event?ad=smartwall&code=45");

        // The next overlay call waits for its time.
        int asked = hits().size();
        // An unchanged hit count after idling shows that the second start made no request.
        manager.startInterstitialAd(AdType.smartwall);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(asked, hits().size());
    }

    @Test
    public void overlayBridgeOpensDialsAndTexts() throws Exception {
        // The stored smartwall JSON has its ${server} markers replaced with the running server's
        // base url, and parseAdJson opens AdActivity from it directly.
        manager.parseAdJson(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/smartwall.json")))
                .replace("${server}", server.baseUrl()));
        AdActivity activity = launch(awaitStarted(AdActivity.class));
        Object bridge = shadowOf((WebView) activity.overlay.findViewById(54)).getJavascriptInterface("Overlay");

        // call opens the dialer (ACTION_DIAL with a tel: uri) rather than placing the call, and
        // the activity finishes.
        bridge.getClass().getMethod("call", String.class).invoke(bridge, "5551234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(activity.isFinishing());

        // sms passes the number and the text as the address and sms_body extras.
        bridge.getClass().getMethod("sms", String.class, String.class).invoke(bridge, "5551234", "hello");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("5551234", sms.getStringExtra("address"));
        assertEquals("hello", sms.getStringExtra("sms_body"));

        // open views the url with ACTION_VIEW rather than through the in-app browser.
        bridge.getClass().getMethod("open", String.class).invoke(bridge, server.baseUrl() + "/landing/smartwall");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/landing/smartwall", open.getDataString());
    }

    @Test
    public void serverErrorAnswerReachesTheListener() {
        // JSON with a status goes to onAdServerError with that status; text that does not parse
        // goes to onAdError instead.
        manager.parseAdJson("{\"status\": 503, \"message\": \"no fill\"}");
        assertEquals("[server: 503]", events.toString());
        manager.parseAdJson("not an ad");
        assertTrue(events.get(1).startsWith("error: "));
    }

    @Test
    public void videoPlaysTheServedMediaFile() {
        manager.startInterstitialAd(AdType.video);
        AdActivity activity = launch(awaitStarted(AdActivity.class));
        // A video ad uses no overlay; the served media url is played, and the impression url is
        // requested.
        assertNull(activity.overlay);
        assertEquals(server.baseUrl() + "/video.mp4", shadowOf(activity.videoView).getVideoURIString());
        awaitHit("/vast/impression");

        long now = SystemClock.uptimeMillis();
        // A touch on the video opens the served landing url in the in-app browser.
        activity.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing/video", browser.getStringExtra(BrowserActivity.EXTRA_URL));

        // Playback completion finishes the activity.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());

        // Video calls are spaced.
        int asked = hits().size();
        manager.startInterstitialAd(AdType.video);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(asked, hits().size());
    }

    @Test
    public void cachedAdShowsOnceAndThenThrows() throws Exception {
        AdConfig.setCachingEnabled(true);
        // With caching on, the start stores the ad instead of showing it, so no activity starts
        // before showCachedAd.
        manager.startInterstitialAd(AdType.video);
        await(() -> {
            try {
                // Any exception from isAdAvilable fails the test through an AssertionError, since
                // a BooleanSupplier cannot throw checked exceptions.
                return manager.isAdAvilable(AdType.video);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        // Index 1 of getVideoAdJson's array holds the media url.
        assertEquals(server.baseUrl() + "/video.mp4", manager.getVideoAdJson()[1]);

        manager.showCachedAd(AdType.video);
        Intent video = awaitStarted(AdActivity.class);
        assertEquals(server.baseUrl() + "/video.mp4", shadowOf(launch(video).videoView).getVideoURIString());
        try {
            // The first show consumes the cached ad, so a second showCachedAd throws with a
            // message naming the video type.
            manager.showCachedAd(AdType.video);
            fail("nothing is cached any more");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("video"));
        }
    }

    @Test
    public void expiredCachedAdIsGone() throws Exception {
        AdConfig.setCachingEnabled(true);
        manager.startInterstitialAd(AdType.smartwall);
        await(() -> manager.getJson(AdType.smartwall) != null);
        assertTrue(manager.isSmartwallAd());
        // Move every stored expiry time into the past.
        for (String file : new File(app.getDataDir(), "shared_prefs").list()) {
            SharedPreferences prefs = app.getSharedPreferences(file.replace(".xml", ""), 0);
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() instanceof Long && (Long) entry.getValue() > System.currentTimeMillis() + 3600000L) {
                    prefs.edit().putLong(entry.getKey(), 1L).commit();
                }
            }
        }
        // Once expired, the ad is gone for every accessor, and showCachedAd throws without
        // starting an activity.
        assertFalse(manager.isAdAvilable(AdType.smartwall));
        assertNull(manager.getJson(AdType.smartwall));
        assertFalse(manager.isSmartwallAd());
        try {
            manager.showCachedAd(AdType.smartwall);
            fail("an expired ad is not shown");
        } catch (Exception expected) {
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
