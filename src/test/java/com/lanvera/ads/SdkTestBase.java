/*
 * Shared Robolectric setup for the SDK tests. Before each test it starts a local AdServer, created
 * with port 0 and serving the stubs/data folder, and points AdConfig at it with a fixed app id and
 * api key. It also records every AdListener callback as a string in events, grants the permissions
 * and sets a device id. Helpers poll the main looper until a condition holds, a server hit appears
 * or an activity starts, and fail after ten seconds.
 */
package com.lanvera.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sets a host up as the README does, against the ad-server stand-in, and waits on its work. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The five permissions the integration check looks for; EntryClassTest denies all of them and
     * expects one error each.
     */
    static final String[] PERMISSIONS = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION"};

    AdServer server;
    Application app;
    /**
     * A synchronized list, so callbacks added from other threads and reads by the test don't race.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AdServer(0, Paths.get("stubs/data"));
        AdConfig.setAppId(1234);
        AdConfig.setApiKey("key-1234");
        AdConfig.setBaseUrl(server.baseUrl());
        // Caching off and the error dialog on are the settings each test starts from; tests that
        // need others change them.
        AdConfig.setCachingEnabled(false);
        AdConfig.setShowErrorDialog(true);
        AdConfig.setAdListener(new AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdShowing() { events.add("showing"); }
            public void onAdError(String message) { events.add("error: " + message); }
            public void onIntegrationError(String message) { events.add("integration: " + message); }
            public void onAdServerError(int status, String reason) { events.add("server: " + status); }
        });
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A non-null ANDROID_ID keeps the device-id check passing; EntryClassTest sets it to null
        // to cause that error.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Reset before each test, so a dialog left showing by an earlier test does not affect this
        // one.
        AdCacheManager.setEulaShowing(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As a user who accepted the EULA of an enabled SDK. */
    void acceptAds() {
        AdCacheManager.enableSDK(app, true);
        AdCacheManager.setOptinDialogPref(app);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    void await(BooleanSupplier condition) {
        // Each pass idles the main looper, checks the condition, then sleeps 20 ms so background
        // work can progress, until the ten-second limit.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The failure message lists every request the server saw, showing how far the SDK
                // got.
                fail("Timed out; the stand-in saw " + hits());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    List<String> hits() {
        // Copying under the list's own lock gives a snapshot that callers can stream while the
        // server keeps adding hits.
        synchronized (server.hits) {
            return new ArrayList<>(server.hits);
        }
    }

    boolean wasHit(String prefix) {
        return hits().stream().anyMatch(hit -> hit.startsWith(prefix));
    }

    void awaitHit(String prefix) {
        await(() -> wasHit(prefix));
    }

    Intent awaitStarted(Class<?> activity) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] started = new Intent[1];
        await(() -> {
            // Each poll takes one started intent off the queue and drops those for other
            // activities, so waiting consumes them.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
