/*
 * Robolectric tests of what constructing AdManager sets off: integration checks of the app id, api
 * key, device id and permissions, the settings request after a good setup, the SettingsLoader
 * defaults, and the EULA dialog. An EulaListener records its callbacks into a list, and
 * integration errors are counted from the shared event list, so each test can check the order and
 * the number of callbacks.
 */
package com.lanvera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The integration check, the SDK switch with the server's settings, and the EULA. */
public class EntryClassTest extends SdkTestBase {
    private final List<String> eula = new ArrayList<>();
    private final EulaListener eulaListener = new EulaListener() {
        // Entries are kept in call order, so a test can compare the whole list as one string.
        public void showingEula() { eula.add("showing"); }
        public void optinResult(boolean accept) { eula.add("optin " + accept); }
    };

    private AdManager start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AdManager(activity, eulaListener);
    }

    private long integrationErrors() {
        return events.stream().filter(event -> event.startsWith("integration: ")).count();
    }

    @Test
    public void badSettingsReportEachProblemAndShowTheErrorDialog() {
        // App id 99 fails the check in place of the valid 1234 from setup, giving one integration
        // error; denying the five permissions adds five more, six in all.
        AdConfig.setAppId(99);
        shadowOf(app).denyPermissions(SdkTestBase.PERMISSIONS);
        start();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The app id and each of the five permissions.
        assertEquals(6, integrationErrors());
        for (String permission : SdkTestBase.PERMISSIONS) {
            assertTrue(events.toString(), events.stream().anyMatch(event -> event.contains(permission)));
        }
        // The dialog's message names at least the first permission.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(SdkTestBase.PERMISSIONS[0]));
        // A failed check stops before the settings request and before the EULA is offered.
        assertFalse(wasHit("/settings"));
        assertTrue(eula.isEmpty());
    }

    @Test
    public void emptyApiKeyAndMissingDeviceIdAreReported() {
        // An empty api key and a null ANDROID_ID give exactly two integration errors; with the
        // error dialog off, no dialog is shown.
        AdConfig.setApiKey("");
        AdConfig.setShowErrorDialog(false);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, null);
        new AdManager(app, eulaListener);
        await(() -> integrationErrors() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(wasHit("/settings"));
    }

    @Test
    public void goodSettingsLoadTheServersSettingsWhichSwitchTheSdkOff() {
        server.answers.put("settings", "settings-off");
        start();
        // The settings url carries the app id and api key set in setup.
        awaitHit("/settings?appid=1234&apikey=key-1234");
        await(() -> !eula.isEmpty());
        // The settings-off answer switches the SDK off, after the EULA has been offered.
        await(() -> !AdCacheManager.isSDKEnabled(app));
        assertEquals(0, integrationErrors());
    }

    @Test
    public void defaultsKeepAnExplicitDisable() {
        // A fresh test starts disabled; a SettingsLoader enables the SDK, but after an explicit
        // enableSDK(false) a second SettingsLoader leaves it off, so the one-argument call only
        // sets a default.
        assertFalse(AdCacheManager.isSDKEnabled(app));
        new SettingsLoader(app);
        assertTrue(AdCacheManager.isSDKEnabled(app));
        AdCacheManager.enableSDK(app, false);
        new SettingsLoader(app);
        assertFalse(AdCacheManager.isSDKEnabled(app));
    }

    @Test
    public void acceptingTheEulaStoresTheOptInAndIsNotAskedAgain() {
        start();
        await(() -> eula.contains("showing"));
        assertTrue(AdCacheManager.isEulaShowing());
        // The positive button accepts; idling lets the dismissal run so the listener and stored
        // flags are updated.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[showing, optin true]", eula.toString());
        assertTrue(AdCacheManager.isEulaAccepted(app));
        assertFalse(AdCacheManager.isEulaShowing());

        // Counting settings requests first lets the test wait for the second start's own request,
        // proving that start got past its checks before confirming the EULA was not offered again.
        int settingsLoads = (int) hits().stream().filter(hit -> hit.startsWith("/settings")).count();
        start();
        await(() -> hits().stream().filter(hit -> hit.startsWith("/settings")).count() > settingsLoads);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[showing, optin true]", eula.toString());
    }

    @Test
    public void decliningTheEulaLeavesAdsOff() {
        AdManager manager = start();
        await(() -> eula.contains("showing"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[showing, optin false]", eula.toString());
        assertFalse(AdCacheManager.isEulaAccepted(app));

        // After a decline, neither ad start may request anything under /ad/.
        manager.startInterstitialAd(AdConfig.AdType.smartwall);
        manager.startPushAd();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(wasHit("/ad/"));
    }

    @Test
    public void limitedAdTrackingBlocksTheEulaAndAds() {
        acceptAds();
        // Limited ad tracking hides an earlier acceptance: the EULA can't be shown and isn't
        // treated as accepted. Resetting the flag in finally keeps later tests unaffected, and the
        // acceptance counts again.
        DeviceInfo.setLimitAdTracking(true);
        try {
            assertFalse(AdCacheManager.canShowEula(app));
            assertFalse(AdCacheManager.isEulaAccepted(app));
        } finally {
            DeviceInfo.setLimitAdTracking(false);
        }
        assertTrue(AdCacheManager.isEulaAccepted(app));
    }
}
