/*
 * Robolectric tests of banner ads: an AdView is placed in a fresh activity with ads accepted,
 * loadAd is called, and the test waits for the ImageBanner child the SDK adds. The tests call the
 * banner's WebViewClient callbacks by hand to check impression and click beacons, tracking hits,
 * listener events and refresh spacing. The last test checks that AdManager's 360 banner is
 * attached at the bottom of the content view once and then removed.
 */
package com.lanvera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** AdView with ImageBanner, and the 360 banner. */
public class BannerTest extends SdkTestBase {
    private Activity activity;
    private AdView adView;

    @Before
    public void showAdView() {
        acceptAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdView(activity);
        activity.setContentView(adView);
    }

    private ImageBanner loadBanner() {
        adView.loadAd();
        // The banner is added asynchronously after the server answers, so the test polls the main
        // looper until a child appears, then takes the newest child as the banner.
        await(() -> adView.getChildCount() > 0);
        return (ImageBanner) adView.getChildAt(adView.getChildCount() - 1);
    }

    @Test
    public void imageBannerShowsTheServedImageAndSendsItsImpression() {
        ImageBanner banner = loadBanner();
        ShadowWebView page = shadowOf(banner);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains(server.baseUrl() + "/banner.png"));

        // Robolectric never finishes a page by itself, so the test calls onPageFinished directly
        // to trigger the impression.
        page.getWebViewClient().onPageFinished(banner, null);
        awaitHit("/beacon/impression?ad=banner");
        awaitHit("/track?ad=banner&event=impression");
        assertTrue(events.contains("loaded"));
        // The impression beacons are null once sent, while tracking url 14 only becomes null
        // asynchronously, hence the await instead of an assert.
        assertNull(banner.adData.getImpressionBeacons());
        await(() -> banner.adData.getTrackingUrl(14) == null);

        // A second ask within the refresh time asks the server for nothing.
        int asked = hits().size();
        adView.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, hits().size());
    }

    @Test
    public void clickOpensTheTargetThroughTheTrackingUrl() throws Exception {
        // Switches which stored answer the server gives for banner requests; the following asserts
        // expect the ad id html-banner.
        server.answers.put("banner", "banner-html");
        ImageBanner banner = loadBanner();
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN marks a user touch; the resource load right after it must still start no
        // activity.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // An image that the page loads after the touch is no click.
        shadowOf(banner).getWebViewClient().onLoadResource(banner, server.baseUrl() + "/pixel.png");
        assertNull(shadowOf(app).getNextStartedActivity());
        String landing = server.baseUrl() + "/landing/html-banner";
        // A navigation after the touch is what counts as the click.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, landing);

        Intent browser = awaitStarted(BrowserActivity.class);
        String opened = browser.getStringExtra(BrowserActivity.EXTRA_URL);
        // The browser is sent to the click tracking url rather than straight to the landing page,
        // with the landing url URL-encoded at its end.
        assertTrue(opened, opened.startsWith(server.baseUrl() + "/track?ad=html-banner&event=click"));
        assertTrue(opened, opened.endsWith(URLEncoder.encode(landing, "UTF-8")));
        awaitHit("/beacon/click?ad=html-banner");
        assertTrue(events.contains("clicked"));
        assertTrue(adView.canFetchAd);
    }

    @Test
    public void failedPageReportsTheErrorAndDropsTheBanner() {
        ImageBanner banner = loadBanner();
        shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "host lookup", "http://x");
        // The error comes before onPageFinished, so the finished page must not count as loaded: no
        // loaded event fires and the impression beacons are kept.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "http://x");
        assertFalse(events.contains("loaded"));
        assertNotNull(banner.adData.getImpressionBeacons());
        awaitHit("/track?ad=banner&event=error");
        assertTrue(events.contains("error: host lookup"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the posted removal; the AdView ends with no children and may fetch again.
        assertEquals(0, adView.getChildCount());
        assertTrue(adView.canFetchAd);
    }

    @Test
    public void banner360IsAddedAtTheBottomSpacedAndRemoved() {
        AdManager manager = new AdManager(app, null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // The 360 banner is wrapped in a RelativeLayout appended to the activity's content view,
        // with the AdView as that layout's first child.
        manager.start360BannerAd(activity);
        assertEquals(before + 1, content.getChildCount());
        RelativeLayout layout = (RelativeLayout) content.getChildAt(before);
        AdView banner360 = (AdView) layout.getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) banner360.getLayoutParams()).getRules();
        // getRules holds RelativeLayout.TRUE at the index of each rule that was set through
        // addRule(verb).
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        awaitHit("/ad/banner");
        await(() -> banner360.getChildCount() > 0);

        // A second start while one banner is shown adds nothing, so the count stays before + 1.
        manager.start360BannerAd(activity);
        assertEquals(before + 1, content.getChildCount());

        manager.remove360BannerAd(activity);
        assertEquals(before, content.getChildCount());
        // Removal detaches the whole wrapper layout from the window, not just the AdView.
        assertFalse(layout.isAttachedToWindow());
    }
}
