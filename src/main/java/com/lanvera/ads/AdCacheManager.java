/*
 * Keeps ad-SDK state in Android shared preferences: an on/off switch for the SDK, cached ad JSON
 * per ad type with a two-hour expiry, next-call timestamps for the general, video and 360 banner
 * ad services, and EULA acceptance tied to the advertising id. Preference file names and most keys
 * are rebuilt at run time by decode from the ENCODED delta table; cached JSON itself is keyed by
 * the AdType's string form. Instance methods read the static context set by the constructor, so an
 * instance must be built before any of them run, while the static methods take a Context argument.
 * Subclasses supply ad start, display and parsing through the abstract methods.
 */
package com.lanvera.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanvera.ads.AdConfig.AdType;

import java.util.Date;

/**
 * Stores cached ad data, call timings and EULA flags in shared preferences.
 */
abstract class AdCacheManager {
    /**
     * Process-wide and in memory only; it is never written to preferences, so it is false again
     * after the process restarts.
     */
    private static boolean isEulaShowing = false;
    private static final String AD_CACHING = "cache_pref";
    protected static Context context;
    /**
     * Mutable statics shared by every instance and subclass.
     */
    protected static int PLACEMENT_BOTTOM = 12, PLACEMENT_TOP = 10;
    /**
     * Delta table read by decode: each string's first character comes from decode's start
     * argument, and each later character is the previous one minus the next byte here. Many call
     * sites also pass single entries as decode arguments. Changing or reordering any byte changes
     * every string whose window covers it, including preference file names and keys, which would
     * orphan data already stored under the old names.
     */
    private static final byte[] ENCODED = {57, 88, -56, -113, 9, -19, 4, 21, -2, -3, 5, -4, 2, -11, 0, -1, 19, -17, -2, 32,
            -21, -4, 8, 11, -4, 8, 13, 5, -1, -10, 16, -22, 3, 6, 15, -7, 43, -69, -9, 13, -1, -10, 7, 1, 42, 26, -3,
            -11, -1, -4, -30, -2, -5, 3, 69, -69, -19, 8, 7, -9, 13, 1, 42, 26, 2, -2, -5, 3, 6, -17, -2, 13, -1, 1,
            -13, 0, 9, -13, 63, -3, 6, -47, -2, -3, 5, -4, 2, -11, 0, -3, -18, 23, -10, 5, -51, 21, -2, -11, -4, 11, -6,
            1, 78, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -69, -9, 13, -1, -10, 3, -5, 7, 71, -83,
            15, -7, -1, 19, -17, -2, -11, 11, 11, -4, 8, -33, -7, 7, -15, 11, -5, 7, 71, -74, -9, 4, 1, 52, 26, -3, -9,
            -1, -1, 32, -21, -4, 8, -16, 9, 11, 32, -34, 0, -2, -11, -4, 15, 1, -29, -4, 4, -11, 84, -65, -3, 68, -84,
            2, 17, -2, -8, 2, -5, 7, 71, -69, -9, 13, -1, -10, 7, 1, -26, 21, -18, -1, -44, 1, -6, 15, -19, 4, 84, -67,
            2, -13, 78, -78, -1, -5, 84, -66, -3, 69, -78, -7, 9, 0, 62, -23, -19, 4, 84, -51, -26, 12, -17, -2, 84,
            -55, -10, -11, 0, 76, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, -23, -19, 4, 84, -34, -31,
            -13, 0, 9, -13, 82, -19, -3, 6, 16, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, 26, 13, 5, -1,
            -10, 16, -2, -3, 5, -4, 2, -11, 0, -23, -19, 4, 84, -54, -19, 5, -1, -10, 79, -65, -3, 68, -65, -3, 68, -67,
            2, -11, 0, 76, -84, 11, -4, 8, 43, 26, 15, -7, 6, -41, 13, -1, -10, 7, 1, -35, -18, 86, -73, 5, 68, -67, -5,
            -6, 13, -6, 2, 1, 54, 15, -7, 27, -34, 13, -1, -13, 12, -1, -10, 32, -26, 12, -17, -2, 29, -10, -11, 0};
    /**
     * Used only through masks or addition to form decode arguments: seed & 0x1d is 25, seed & 0xbe
     * is 58, seed & 0xac is 40, seed & 0x1e7 is 99 and seed + 5 is 128.
     */
    private static int seed = 123;

    protected static void setEulaShowing(boolean status) {
        isEulaShowing = status;
    }

    protected static boolean isEulaShowing() {
        return isEulaShowing;
    }

    /**
     * Stores the context in the static field, so each new instance replaces the context used by
     * all existing instances; a null context is rejected with a NullPointerException whose message
     * comes from decode.
     */
    protected AdCacheManager(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException(decode(ENCODED[4], 151, -ENCODED[31]));
        }
        AdCacheManager.context = context;
    }

    public abstract void startIconAd();

    public abstract void startInterstitialAd(AdType adType);

    public abstract void start360BannerAd(Activity activity);

    public abstract void remove360BannerAd(Activity activity);

    public abstract void startPushAd();

    public abstract void showCachedAd(AdType adType) throws Exception;

    protected abstract void parseAdJson(String response);

    /**
     * Method to check is SDK enable or disable for that application
     * 
     * @return true if enabled, false if disabled or not set
     * 
     */
    public static boolean isSDKEnabled(Context context) {

        SharedPreferences sharedPreferences;

        try {
            // Reads the file named by decode(ENCODED[0], ENCODED[42], ENCODED[33]), the same name
            // both enableSDK methods write to.
            sharedPreferences = context.getSharedPreferences(decode(ENCODED[0], ENCODED[42], ENCODED[33]),
                    Context.MODE_PRIVATE);

            // The explicit contains check makes a never-stored flag report false, so an SDK that
            // was never enabled counts as disabled.
            if (sharedPreferences == null
                    || sharedPreferences.equals(null)
                    || !sharedPreferences
                    .contains(decode(seed & 0x1d, -ENCODED[50], ENCODED[22]))) return false;

            return sharedPreferences.getBoolean(decode(seed & 0x1d, -ENCODED[50], ENCODED[22]), false);
        } catch (Exception e) {
            // Any failure, such as a NullPointerException from a null context, is logged and
            // reported as disabled instead of being thrown.
            AdLog.errorWithThrowable(decode(ENCODED[23], 257, -ENCODED[330]), e);
            return false;
        }
    }

    /**
     * For setting the enable flag as in shared pref initialy the sdk enabled = true
     */
    protected static void enableSDK(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                decode(ENCODED[0], ENCODED[42], ENCODED[33]),
                Context.MODE_PRIVATE);

        // Writes true only when the flag has never been stored, so a value set earlier through
        // enableSDK(context, false) survives later calls of this method.
        if (sharedPreferences == null
                || !sharedPreferences
                .contains(decode(seed & 0x1d, -ENCODED[50], ENCODED[22]))) enableSDK(context, true);
    }

    /**
     * To enable or disable the AD SDK.
     */
    public static void enableSDK(Context context, boolean enable) {
        SharedPreferences sharedpreferences = null;

        try {
            sharedpreferences = context.getSharedPreferences(decode(ENCODED[0], ENCODED[42], ENCODED[33]),
                    Context.MODE_PRIVATE);
            Editor editor = sharedpreferences.edit();

            editor.putBoolean(decode(seed & 0x1d, -ENCODED[50], ENCODED[22]), enable);

            // commit writes synchronously, so isSDKEnabled sees the new value as soon as this
            // returns; failures in the try block are only printed.
            editor.commit(); // commit changes

            int start = seed & 0x1d;
            // start is 25 here, and start | 0x124 is 317, the offset for the log prefix.
            AdLog.info(decode(start, start | 0x124, ENCODED[23]) + enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save Json to shared pref for caching
     */
    protected boolean saveJson(AdType type, String json) throws Exception {

        // All cache methods share the file named by decode(-ENCODED[324], 287, ENCODED[22]); the
        // JSON goes under the type's string and its expiry under a decoded prefix plus that
        // string, so each ad type has one entry and saving again overwrites it.
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        // storing string value in shared preference
        editor.putString(type.toString(), json);

        // The expiry is an absolute wall-clock time in milliseconds. For example, saving at
        // 1,000,000 stores 8,200,000, so isAdAvilable still finds the ad at 8,199,999 and treats
        // it as expired from 8,200,000.
        long time = System.currentTimeMillis() + 7200000L; // 2 hr caching
        editor.putLong(decode(seed & 0xbe, 328, ENCODED[12]) + type, time);

        // Returns commit's success flag; nothing is caught here, so a null type or static context
        // propagates as an exception.
        return editor.commit(); // commit changes

    }

    /**
     * Stores the video ad json together with the video url.
     */
    protected boolean saveVideoJson(String json, String videoUrl) throws Exception {

        // Uses the same JSON and expiry keys that saveJson(AdType.video, ...) would use and adds
        // the video URL under its own decoded key, which is why deleteVideoJson removes all three.
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        // storing string value in shared preference
        editor.putString(AdType.video.toString(), json);
        editor.putString(decode(60, 325, ENCODED[42]), videoUrl);

        long time = System.currentTimeMillis() + 7200000L; // 2 hr caching;

        editor.putLong(decode(seed & 0xbe, 328, ENCODED[12]) + AdType.video.toString(), time);

        return editor.commit(); // commit changes

    }

    /**
     * Retrive json stored in shared pref
     */
    protected String getJson(AdType type) throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        // Returns null when nothing is stored; expiry is not checked, so a caller wanting only
        // fresh data checks isAdAvilable first.
        return sharedpreferences.getString(type.toString(), null);
    }

    /**
     * Specifically created to fire for Video as the AD JSON is in two keys
     */
    protected String[] getVideoAdJson() throws Exception {
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);

        // Element 0 is the video JSON and element 1 the video URL; either may be null on its own,
        // for example after deleteJson(AdType.video), which leaves the URL key in place.
        return new String[] {
            sharedpreferences.getString(AdType.video.toString(), null),
                sharedpreferences.getString(decode(60, 325, ENCODED[42]), null)
        };
    }

    /**
     * Delete saved AD json
     */
    protected void deleteJson(AdType type) throws Exception {
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        editor.remove(type.toString());
        editor.remove(decode(seed & 0xbe, 328, ENCODED[12]) + type.toString());

        // editor.commit() runs inside the append on the next line, so that line is what writes
        // both removals; dropping the StringBuilder expression would leave them uncommitted.
        StringBuilder builder = new StringBuilder().append(decode(-ENCODED[29], 212, ENCODED[26])).append(type);
        byte start = ENCODED[14];
        builder.append(decode(start, start | 0x46, ENCODED[14])).append(editor.commit());
        AdLog.noop();
    }

    /**
     * Removes the video JSON, video URL and video expiry together, the full set written by
     * saveVideoJson.
     */
    protected void deleteVideoJson() throws Exception {
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        editor.remove(AdType.video.toString());
        editor.remove(decode(60, 325, ENCODED[42]));
        editor.remove(decode(seed & 0xbe, 328, ENCODED[12]) + AdType.video.toString());

        editor.commit();
    }

    /**
     * Save if ad is smartwall ad or not
     */
    protected void setSmartWallAd(boolean flag) throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        // storing flag in shared preference
        editor.putBoolean(decode(seed & 0xbe, ENCODED[14], ENCODED[23]), flag);

        editor.commit(); // commit changes

    }

    /**
     * Returns whether the cached ad is a smartwall ad
     */
    protected boolean isSmartwallAd() throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(decode(-ENCODED[324], 287, ENCODED[22]),
                Context.MODE_PRIVATE);
        // Defaults to false when the flag was never set.
        return sharedpreferences.getBoolean(decode(seed & 0xbe, ENCODED[14], ENCODED[23]), false);
    }

    /**
     * Check if AD is cached or not based on ad type
     */
    protected boolean isAdAvilable(AdType type) throws NullPointerException, Exception {
        // With caching disabled this returns false without reading or removing anything, so stale
        // entries stay until a check runs with caching enabled.
        if (AdConfig.isCachingEnabled()) {
            SharedPreferences sharedpreferences = context.getSharedPreferences(
                    decode(-ENCODED[324], 287, ENCODED[22]),
                    Context.MODE_PRIVATE);

            String json = sharedpreferences.getString(type.toString(), null);
            // A missing expiry reads as 0, so JSON stored without one is treated as expired and
            // removed.
            long time = sharedpreferences.getLong(
                    decode(seed & 0xbe, 328, ENCODED[12]) + type,
                    0);

            // A missing or empty JSON string returns false with no cleanup; only non-empty,
            // expired entries are deleted.
            if (json != null && !json.equals("")) {
                if (time > System.currentTimeMillis()) {
                    return true;
                }
                // cache expired, remove the stored data
                byte start = ENCODED[4];
                AdLog.warn(decode(start, start | 0x124, ENCODED[26]) + type);

                // Cleanup depends on the type: a smartwall whose JSON contains a decoded marker
                // also drops the video entries, every expired smartwall resets the smartwall flag,
                // video removes its JSON, URL and expiry, and other types remove only their JSON
                // and expiry. All paths then fall through to return false.
                switch (type) {
                    case smartwall:
                        byte videoStart = ENCODED[12];
                        if (json.contains(decode(videoStart, videoStart | 0x99, ENCODED[32]))) {
                            this.deleteJson(type);
                            this.deleteVideoJson();
                            this.setSmartWallAd(false);
                        }
                        else {
                            this.deleteJson(type);
                            this.setSmartWallAd(false);
                        }
                        break;

                    case video:
                        this.deleteVideoJson();
                        break;

                    default:
                        this.deleteJson(type);
                        break;
                }

            }
        }
        return false;
    }

    /**
     * Save next timing to call the AD service
     */
    protected static void setNextAdCallTime(Context context) throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(ENCODED[151], 347, -ENCODED[29]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        // The next general ad call is allowed 10 seconds from now; getNextAdCallTime returns this
        // absolute time, or 0 if it was never set.
        long time = System.currentTimeMillis() + 10000L;
        editor.putLong(decode(ENCODED[0], 336, ENCODED[42]), time);

        editor.commit();
        AdLog.info(decode(ENCODED[7] - 1, seed + 5, ENCODED[359] - 1) + new Date(time).toString());
    }

    /**
     * Get next timing to call the AD service
     */
    protected static long getNextAdCallTime(Context context) throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(ENCODED[151], 347, -ENCODED[29]),
                Context.MODE_PRIVATE);
        return sharedpreferences.getLong(decode(ENCODED[0], 336, ENCODED[42]), 0);
    }

    // FOR VIDEO MANAGEMENT

    /**
     * Save next timing to call the video AD service
     */
    protected void setNextVideoAdCall() throws NullPointerException {

        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(60, ENCODED[54], ENCODED[23]),
                Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        // Video calls are spaced 30 seconds apart. The time goes under the same decoded key name
        // that setNextAdCallTime uses, but in the file named by decode(60, ENCODED[54],
        // ENCODED[23]).
        long time = System.currentTimeMillis() + 30000L;

        editor.putLong(decode(ENCODED[0], 336, ENCODED[42]), time);

        new StringBuilder().append(decode(ENCODED[7] - 1, ENCODED[0], ENCODED[45])).append(new Date(time).toString());
        AdLog.noop();

        editor.commit();
    }

    /**
     * Get next timing to call the video AD service
     */
    protected long getNextVideoAdCallTime(Context context) throws NullPointerException {

        // The context parameter shadows the static field, so the passed context is used here
        // rather than the one stored by the constructor; returns 0 if no time was stored.
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(60, ENCODED[54], ENCODED[23]),
                Context.MODE_PRIVATE);

        return sharedpreferences.getLong(decode(ENCODED[0], 336, ENCODED[42]), 0);

    }

    // EULA ACCEPT STATUS AND OTHER FLAGS

    protected static void setOptinDialogPref(Context context) throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(-ENCODED[200], 198, ENCODED[42]),
                Context
                        .MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();

        // Records acceptance together with the advertising id and limit-ad-tracking state at that
        // moment; canShowEula and isEulaAccepted later compare the stored id with the current one.
        editor.putBoolean(decode(ENCODED[36], 190, -ENCODED[29]), true);
        editor.putString(decode(39, 262, ENCODED[6]), DeviceInfo.getAdvertisingId());
        editor.putBoolean(decode(39, 305, ENCODED[32]), DeviceInfo.isLimitAdTracking());

        editor.commit();
    }

    protected static boolean canShowEula(Context context) throws NullPointerException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(-ENCODED[200], 198, ENCODED[42]),
                Context
                        .MODE_PRIVATE);
        // Defaults to an empty string, which the checks below treat as no stored id, so no
        // mismatch can be found.
        String storedAdvertisingId = sharedpreferences.getString(decode(39, 262, ENCODED[6]), "");

        // Limited ad tracking blocks the EULA before any stored acceptance is consulted.
        if (DeviceInfo.isLimitAdTracking()) {
            int start = -ENCODED[90];
            AdLog.warn(decode(start, start | 0xa1, ENCODED[91]));
            return false;
        }

        // Never accepted: the EULA may be shown.
        if (!sharedpreferences.getBoolean(decode(ENCODED[36], 190, -ENCODED[29]), false)) {
            return true;
        }

        else if (storedAdvertisingId != null
                && !storedAdvertisingId.isEmpty()
                && DeviceInfo.getAdvertisingId() != null
                && !DeviceInfo.getAdvertisingId().isEmpty()
                && !storedAdvertisingId.equals(DeviceInfo.getAdvertisingId())) {
            // Reached when acceptance was stored but the stored and current advertising ids are
            // both non-empty and differ, so the EULA is offered again. Matching ids, or an empty
            // id on either side, fall through to false.
            AdLog.warn(decode(ENCODED[42], ENCODED[7], ENCODED[26]));
            return true;
        }
        return false;
    }

    /**
     * Same checks in the opposite sense: limited ad tracking or a changed advertising id gives
     * false before the stored flag is read, so an acceptance recorded under another id does not
     * count.
     */
    protected static boolean isEulaAccepted(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(-ENCODED[200], 198, ENCODED[42]),
                Context
                        .MODE_PRIVATE);
        String storedAdvertisingId = sharedpreferences.getString(decode(39, 262, ENCODED[6]), "");

        if (DeviceInfo.isLimitAdTracking()) {
            int start = -ENCODED[90];
            AdLog.warn(decode(start, start | 0xa1, ENCODED[91]));
            return false;
        }

        else if (storedAdvertisingId != null
                && !storedAdvertisingId.isEmpty()
                && DeviceInfo.getAdvertisingId() != null
                && !DeviceInfo.getAdvertisingId().isEmpty()
                && !storedAdvertisingId.equals(DeviceInfo.getAdvertisingId())) {
            AdLog.warn(decode(ENCODED[42], ENCODED[7], ENCODED[26]));
            return false;
        }

        return sharedpreferences.getBoolean(decode(ENCODED[36], 190, -ENCODED[29]), false);

    }

    /**
     * Raw stored flag that ignores ad tracking and the advertising id, so it can be true while
     * isEulaAccepted is false.
     */
    protected static boolean wasEulaAccepted(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                decode(-ENCODED[200], 198, ENCODED[42]),
                Context
                        .MODE_PRIVATE);
        return sharedpreferences.getBoolean(decode(ENCODED[36], 190, -ENCODED[29]), false);

    }

    /**
     * The 360 banner's next call is set 10 seconds ahead. Returns commit's result, or false when
     * the static context is null or anything throws, since exceptions are swallowed.
     */
    protected boolean setNext360AdCallTime() {
        boolean committed = false;
        try {
            if (context != null) {
                SharedPreferences sharedpreferences = context.getSharedPreferences(
                        decode(seed & 0xac, 278, ENCODED[34]),
                        Context.MODE_PRIVATE);
                Editor editor = sharedpreferences.edit();

                long time = System.currentTimeMillis() + 10000L;
                // start is 25, and start | 0xc4 is 221, the offset for the key name.
                int start = seed & 0x1d;
                editor.putLong(decode(start, start | 0xc4, ENCODED[22]), time);

                committed = editor.commit();
                AdLog.info(decode(ENCODED[7] - 1, seed & 0x1e7, ENCODED[359] - 1) + new Date(time).toString());
            }
        } catch (Exception e) {
        }

        return committed;
    }

    /**
     * Get next timing to call the 360 banner AD service
     */
    protected long getNext360AdCallTime() {
        // Stays 0 when the static context is null, the same value returned when no time was ever
        // stored.
        long time = 0;
        SharedPreferences sharedpreferences;
        if (context != null
                && (sharedpreferences = context.getSharedPreferences(
                        decode(seed & 0xac, 278, ENCODED[34]),
                        Context.MODE_PRIVATE)) != null) {
            int start = seed & 0x1d;
            time = sharedpreferences.getLong(decode(start, start | 0xc4, ENCODED[22]), 0);
        }

        return time;
    }

    // Rebuilds a string from ENCODED: each character is the previous one minus the next stored delta.
    private static String decode(int start, int offset, int length) {
        byte[] data = ENCODED;
        // The first output character code is start + 58.
        int value = start + 58;
        // index is incremented before each read, so deltas come from ENCODED[351 - offset] onward;
        // offset 287, for example, starts at ENCODED[64].
        int index = 350 - offset;
        int last = length + 1;
        // The result has length + 2 characters and uses length + 1 deltas: one is subtracted after
        // each stored character except the one at position length + 1. For length 5 that is 7
        // characters built from ENCODED[351 - offset] through ENCODED[356 - offset].
        byte[] out = new byte[length + 2];
        for (int pos = 0; ; pos++) {
            index++;
            // The cast keeps only the low 8 bits, so value may leave the byte range between steps
            // without error.
            out[pos] = (byte) value;
            if (pos == last) {
                // String(byte[], int) with high byte 0 maps each byte b to the character (b &
                // 0xff), giving codes 0 to 255; intern returns one shared instance for each
                // distinct text.
                return new String(out, 0).intern();
            }
            value -= data[index];
        }
    }
}
