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
    private static String baseUrl;
    private static String sessionTokenValue;
    private static String cachedStatus;
    private static boolean statusFlag;
    private static String carrierName;
    private static String lastErrorText;
    private static String carrierNameValue;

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
    static void setBaseUrl(String appId) {
        baseUrl = appId;
    }

    static String getBaseUrl() {
        return baseUrl;
    }

    /** Holds the api key, as the integration check stores it. */
    static void setSessionTokenValue(String apiKey) {
        sessionTokenValue = apiKey;
    }

    static String getSessionTokenValue() {
        return sessionTokenValue;
    }

    /** The advertising id. */
    static void setCachedStatus(String advertisingId) {
        cachedStatus = advertisingId;
    }

    static String getCachedStatusByGsf() {
        return cachedStatus;
    }

    /** Whether the user limits ad tracking. */
    static void setStatusFlag(boolean limitAdTracking) {
        statusFlag = limitAdTracking;
    }

    static boolean isStatusFlag() {
        return statusFlag;
    }

    /** Where the device id was read from. */
    static void setCarrierName(String source) {
        carrierName = source;
    }

    static String getCarrierName() {
        return carrierName;
    }

    /** The first digest of the device id. */
    static void setLastErrorText(String digest) {
        lastErrorText = digest;
    }

    static String getLastErrorText() {
        return lastErrorText;
    }

    /** The second digest of the device id. */
    static void setCarrierNameValue(String digest) {
        carrierNameValue = digest;
    }

    static String getCarrierNameValue() {
        return carrierNameValue;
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
