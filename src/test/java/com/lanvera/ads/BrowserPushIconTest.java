/*
 * Robolectric tests of the SDK's activity-launching paths: the in-app browser opened through
 * PushRouter, a calendar event requested by a page through the mraid JavaScript bridge, the
 * notification posted by a push ad, and the pinned shortcut requested by an icon ad. Each test
 * waits for the activity, notification or shortcut to appear, then checks that its extras carry
 * the values the server served.
 */
package com.lanvera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.CalendarContract;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The in-app browser with its close button and MRAID calendar events, push ads and icon ads. */
public class BrowserPushIconTest extends SdkTestBase {

    private BrowserActivity openBrowser(String url) {
        // Under Robolectric openUrl only records the intent; the helper takes that intent from the
        // queue and builds the BrowserActivity from it.
        PushRouter.openUrl(app, url);
        return Robolectric.buildActivity(BrowserActivity.class, awaitStarted(BrowserActivity.class)).setup().get();
    }

    @Test
    public void browserShowsTheUrlAndItsCloseButtonClosesIt() {
        BrowserActivity browser = openBrowser("http://ads.test/landing");
        assertEquals("http://ads.test/landing", shadowOf(browser.mraidView.webView).getLastLoadedUrl());
        // performClick runs the listener, which calls handleClick and finishes the activity.
        browser.mraidView.closeButton.performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void calendarEventFromThePageStartsTheCalendarInsert() throws Exception {
        BrowserActivity browser = openBrowser("http://ads.test/mraid");
        // The bridge class is private, so its method is found and invoked through reflection, the
        // way the page's JavaScript would reach it.
        Object mraid = shadowOf(browser.mraidView.webView).getJavascriptInterface("mraid");
        // Start and end share one offset and lie 90 minutes apart, so the end-minus-begin check
        // holds in any device time zone; recurrence is nested as a JSON string, not as an object.
        JSONObject event = new JSONObject().put("summary", "Launch party").put("description", "Come along")
                .put("location", "Main hall").put("start", "2026-12-20T10:30:00-0500").put("end", "2026-12-20T12:00:00-0500")
                .put("recurrence", new JSONObject().put("frequency", "weekly").put("interval", 2)
                        .put("daysInMonth", new JSONArray().put(1).put(15)).toString());
        mraid.getClass().getMethod("createCalendarEvent", String.class).invoke(mraid, event.toString());

        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        // The calendar insert is started for a result with request code 7.
        assertEquals(7, started.requestCode);
        Intent insert = started.intent;
        assertEquals(Intent.ACTION_EDIT, insert.getAction());
        assertEquals("Launch party", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Come along", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Main hall", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(90 * 60 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin);
        assertTrue(insert.getStringExtra(CalendarContract.Events.RRULE).contains("INTERVAL=2"));
        // daysInMonth [1, 15] becomes BYMONTHDAY=1,15 and interval 2 becomes INTERVAL=2 in the
        // RRULE.
        assertTrue(insert.getStringExtra(CalendarContract.Events.RRULE).contains("BYMONTHDAY=1,15;"));

        // A start that cannot be parsed must start no calendar insert; the loop drains every
        // remaining started intent and checks that none carries request code 7.
        event.put("start", "20 December");
        mraid.getClass().getMethod("createCalendarEvent", String.class).invoke(mraid, event.toString());
        for (ShadowActivity.IntentForResult next; (next = shadowOf(browser).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(7, next.requestCode);
        }
    }

    @Test
    public void pushAdPostsTheServedNotification() throws Exception {
        acceptAds();
        new AdManager(app, null).startPushAd();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so the test waits until the manager holds
        // exactly one.
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Stand-in push ad", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to open the offer", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the in-app browser on the served landing url.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing/push", open.getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @Test
    public void iconAdAsksForTheServedShortcut() {
        acceptAds();
        new AdManager(app, null).startIconAd();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The test waits for the pinned shortcut, then checks that the icon image was requested
        // and that the label and browser url match the served values.
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertTrue(wasHit("/icon.png"));
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals("Stand-in offer", pinned.get(0).getShortLabel().toString());
        assertEquals(server.baseUrl() + "/landing/icon", pinned.get(0).getIntent().getStringExtra(BrowserActivity.EXTRA_URL));
    }
}
