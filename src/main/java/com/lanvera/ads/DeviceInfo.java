package com.lanvera.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device and session state that the integration check gathers and every ad-server request sends.
 */
final class DeviceInfo {
    private static String appId;
    private static String apiKey;
    private static String advertisingId;
    private static boolean limitAdTracking;
    private static String deviceIdSource;
    private static String deviceIdDigest;
    private static String deviceIdHexDigest;

    private DeviceInfo() {
    }

    /** The type name of the active network, or "" when there is none. */
    static String getNetworkName() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AdCacheManager.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    /** Holds the app id, as the integration check stores it. */
    static void setAppId(String appId) {
        DeviceInfo.appId = appId;
    }

    static String getAppId() {
        return appId;
    }

    /** Holds the api key, as the integration check stores it. */
    static void setApiKey(String apiKey) {
        DeviceInfo.apiKey = apiKey;
    }

    static String getApiKey() {
        return apiKey;
    }

    /** The advertising id. */
    static void setAdvertisingId(String advertisingId) {
        DeviceInfo.advertisingId = advertisingId;
    }

    static String getAdvertisingId() {
        return advertisingId;
    }

    /** Whether the user limits ad tracking. */
    static void setLimitAdTracking(boolean limitAdTracking) {
        DeviceInfo.limitAdTracking = limitAdTracking;
    }

    static boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    /** Where the device id was read from. */
    static void setDeviceIdSource(String source) {
        deviceIdSource = source;
    }

    static String getDeviceIdSource() {
        return deviceIdSource;
    }

    /** The first digest of the device id. */
    static void setDeviceIdDigest(String digest) {
        deviceIdDigest = digest;
    }

    static String getDeviceIdDigest() {
        return deviceIdDigest;
    }

    /** The second digest of the device id. */
    static void setDeviceIdHexDigest(String digest) {
        deviceIdHexDigest = digest;
    }

    static String getDeviceIdHexDigest() {
        return deviceIdHexDigest;
    }

    /** Whether the host's manifest declares the activity. */
    static boolean hasActivity(Context context, Class<?> activity) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
