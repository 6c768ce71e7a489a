/*
 * Drives the SDK's ads for the host app. Construction runs DataPreloadTask and, when that reports
 * true, shows an opt-in dialog whose answer goes to the EulaListener. Every ad method first passes
 * canAskForAds; interstitial and 360 banner calls also check a next-call time, then the server is
 * asked through HttpTask, whose body arrives on the main thread. Interstitials are shown at once
 * through parseAdJson or, with caching on, stored through the AdCacheManager base and shown later
 * by showCachedAd. Push and icon ads become a notification or a pinned shortcut that opens
 * BrowserActivity.
 */
package com.lanvera.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanvera.ads.AdConfig.AdType;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

/**
 * The SDK's entry class. Set AdConfig first, then create it with an Activity (where its dialogs
 * show) and an EulaListener: it checks the integration, loads the server's settings and asks for
 * the EULA; ads are asked for only while the SDK is enabled and its EULA accepted.
 */
public class AdManager extends AdCacheManager {
    /**
     * Channel id for push notifications; on Android 8 and later the channel is created before each
     * post, and creating an existing channel again does no harm.
     */
    private static final String PUSH_CHANNEL = "lanvera_ads";

    private final EulaListener eulaListener;
    private final AdEventDispatcher dispatcher = new AdEventDispatcher();
    private RelativeLayout bannerLayout;

    public AdManager(Context context, EulaListener eulaListener) {
        super(context);
        this.eulaListener = eulaListener;
        // The preload runs asynchronously, so the EULA is offered only after it finishes, and only
        // when it reports true.
        new DataPreloadTask(context, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean passed) {
                if (passed) {
                    showEula();
                }
            }
        }, dispatcher).execute();
    }

    private void showEula() {
        // Dialogs need an Activity context. The showing flag stops a second dialog while the first
        // is unanswered, and canShowEula can veto the dialog.
        if (!(context instanceof Activity) || isEulaShowing() || !canShowEula(context)) {
            return;
        }
        // Set before show() so a second call sees it. The dialog can't be cancelled, so only the
        // two buttons close it, and each one clears the flag.
        setEulaShowing(true);
        new AlertDialog.Builder(context)
                .setTitle("Ads in this app")
                .setMessage("This app shows ads. Accept to allow them, with an advertising id sent to the ad server.")
                .setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only acceptance stores anything; declining just clears the flag and
                        // reports false.
                        setOptinDialogPref(context);
                        setEulaShowing(false);
                        if (eulaListener != null) {
                            eulaListener.optinResult(true);
                        }
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setEulaShowing(false);
                        if (eulaListener != null) {
                            eulaListener.optinResult(false);
                        }
                    }
                })
                .show();
        // Reported after show() has returned, so the listener hears of the dialog once it is on
        // screen.
        if (eulaListener != null) {
            eulaListener.showingEula();
        }
    }

    /** The gate of every ad call: the SDK enabled and its EULA accepted. */
    static boolean canAskForAds(Context context) {
        // Both settings are read on every call, not cached, so a change to either one takes effect
        // on the next ad request.
        if (isSDKEnabled(context) && isEulaAccepted(context)) {
            return true;
        }
        AdLog.warn("No ad asked for: the SDK is disabled or its EULA not accepted");
        return false;
    }

    @Override
    public void startInterstitialAd(final AdType adType) {
        if (!canAskForAds(context)) {
            return;
        }
        // Video and other interstitials keep separate next-call times. For video,
        // setNextVideoAdCall runs as soon as the request is allowed and before any answer arrives,
        // so a failed request still uses up the slot. Other types only read their time here.
        long now = System.currentTimeMillis();
        if (adType == AdType.video) {
            if (getNextVideoAdCallTime(context) > now) {
                AdLog.info("Video ad asked for too soon");
                return;
            }
            setNextVideoAdCall();
        } else if (getNextAdCallTime(context) > now) {
            AdLog.info("Ad asked for too soon");
            return;
        }
        // The path comes from the enum constant's name: AdType.video gives "ad/video",
        // AdType.smartwall gives "ad/smartwall".
        new HttpTask(context, "ad/" + adType, new Callback<String>() {
            @Override
            public void onResult(String response) {
                // A null body stands for every HttpTask failure, such as a missing base url or a
                // failed fetch, and is reported as one ad error. Otherwise the caching setting
                // decides whether the ad shows now or is stored.
                if (response == null) {
                    dispatcher.onAdError("No " + adType + " ad from the ad server");
                } else if (!AdConfig.isCachingEnabled()) {
                    parseAdJson(response);
                } else {
                    cacheAd(adType, response);
                }
            }
        }).execute();
    }

    private void cacheAd(AdType adType, String response) {
        try {
            if (adType == AdType.video) {
                // The VAST is parsed only to get the media file url stored alongside it; the raw
                // response itself is saved, and showCachedAd parses it again.
                XmlParser vast = new XmlParser(new StringReader(response));
                XmlParser.Creative linear = vast.getLinearCreative();
                saveVideoJson(response, linear == null ? null : linear.getMediaFileUrl());
            } else {
                saveJson(adType, response);
                // Marks a smartwall ad as waiting; showCachedAd clears the mark when the ad is
                // used.
                setSmartWallAd(true);
            }
        } catch (Throwable e) {
            // Catching Throwable turns any parse or storage failure into a listener error rather
            // than a crash in the main-thread callback.
            dispatcher.onAdError("Could not cache the " + adType + " ad: " + e.getMessage());
        }
    }

    @Override
    public void showCachedAd(AdType adType) throws Exception {
        if (!isAdAvilable(adType)) {
            // Throws instead of returning quietly, so the host learns that nothing was shown.
            throw new Exception("No " + adType + " ad is cached");
        }
        if (adType == AdType.video) {
            String json = getVideoAdJson()[0];
            // The cached copy is deleted before parsing, so a bad ad fails once through the
            // dispatcher and is not kept to fail again.
            deleteVideoJson();
            parseAdJson(json);
        } else {
            String json = getJson(adType);
            deleteJson(adType);
            setSmartWallAd(false);
            parseAdJson(json);
        }
    }

    /** A VAST video answer is XML; any other answer is an overlay ad's JSON. */
    @Override
    protected void parseAdJson(String response) {
        try {
            // Only the first non-blank character decides. An answer starting "  <VAST" goes to
            // playVideo, and one starting "{" goes to the overlay.
            if (response.trim().startsWith("<")) {
                AdActivity.playVideo(context, new XmlParser(new StringReader(response)));
            } else {
                OverlayAdDialog.loadFromJson(context, new JSONObject(response), dispatcher);
            }
        } catch (Throwable e) {
            // This also catches playVideo's IllegalArgumentException for a VAST without a linear
            // media file, so that case becomes an ad error too.
            dispatcher.onAdError("Bad ad from the ad server: " + e.getMessage());
        }
    }

    @Override
    public void start360BannerAd(Activity activity) {
        // The 360 banner has its own next-call time. It is set before the view exists, so one call
        // per interval gets through even if the load then fails.
        if (!canAskForAds(context) || getNext360AdCallTime() > System.currentTimeMillis()) {
            return;
        }
        setNext360AdCallTime();
        // Removing the previous layout first keeps repeated calls from stacking banners on the
        // activity.
        remove360BannerAd(activity);
        AdView adView = new AdView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(PLACEMENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerLayout = new RelativeLayout(activity);
        bannerLayout.addView(adView, params);
        // A full-size RelativeLayout is laid over the activity's content, and the banner is
        // centred horizontally inside it.
        activity.addContentView(bannerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView.loadAd();
    }

    @Override
    public void remove360BannerAd(Activity activity) {
        // Removal goes by the layout's current parent, and the field is nulled either way, so a
        // second call is harmless.
        if (bannerLayout != null && bannerLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
        }
        bannerLayout = null;
    }

    @Override
    public void startPushAd() {
        if (!canAskForAds(context)) {
            return;
        }
        new HttpTask(context, "ad/push", new Callback<String>() {
            @Override
            public void onResult(String response) {
                try {
                    // A missing key or a null body fails here and ends in the catch as one generic
                    // error.
                    JSONObject push = new JSONObject(response);
                    postNotification(push.getString("title"), push.getString("text"), push.getString("url"));
                } catch (Exception e) {
                    dispatcher.onAdError("Bad push ad from the ad server");
                }
            }
        }).execute();
    }

    private void postNotification(String title, String text, String url) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, "Ads",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, PUSH_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The url's hashCode is both request code and notification id, so a second push with the
        // same url replaces the first notification and updates its PendingIntent's extras.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        Intent open = new Intent(context, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, url);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, url.hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(url.hashCode(), builder.build());
    }

    @Override
    public void startIconAd() {
        if (!canAskForAds(context)) {
            return;
        }
        final Context appContext = context;
        new HttpTask(appContext, "ad/icon", new Callback<String>() {
            @Override
            public void onResult(String response) {
                try {
                    final JSONObject icon = new JSONObject(response);
                    // The image url is the task's parameter, while the label and the target url go
                    // to the constructor for use in onPostExecute.
                    new IconLoader(appContext, icon.getString("name"), icon.getString("url"))
                            .execute(icon.getString("icon"));
                } catch (Exception e) {
                    dispatcher.onAdError("Bad icon ad from the ad server");
                }
            }
        }).execute();
    }

    /** Loads an icon ad's image, then asks the launcher to pin a shortcut to the ad's url. */
    private static final class IconLoader extends AsyncTask<String, Void, Bitmap> {
        private final Context context;
        private final String name;
        private final String url;

        IconLoader(Context context, String name, String url) {
            this.context = context;
            this.name = name;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... iconUrl) {
            // Runs off the main thread. Any failure, including an image that decodeStream can't
            // decode and returns as null, ends in a null bitmap, which onPostExecute does not pin.
            try (InputStream in = new URL(iconUrl[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                AdLog.warnWithThrowable("Icon image not loaded", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // ShortcutManager exists only from Android 8, and the launcher must support pin
            // requests.
            ShortcutManager shortcuts = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? null : context.getSystemService(ShortcutManager.class);
            if (bitmap == null || shortcuts == null || !shortcuts.isRequestPinShortcutSupported()) {
                AdLog.warn("Icon ad not pinned");
                return;
            }
            Intent open = new Intent(context, BrowserActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra(BrowserActivity.EXTRA_URL, url);
            // The id depends only on the url, such as "ad-" followed by a possibly negative
            // number, so the same url always gives the same id. The null callback means no result
            // of the request is reported.
            shortcuts.requestPinShortcut(new ShortcutInfo.Builder(context, "ad-" + url.hashCode())
                    .setShortLabel(name)
                    .setIcon(Icon.createWithBitmap(bitmap))
                    .setIntent(open)
                    .build(), null);
        }
    }
}
