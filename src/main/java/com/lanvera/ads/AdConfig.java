package com.lanvera.ads;

/**
 * The host's settings for the SDK, set before the entry class AdManager is created.
 */
public final class AdConfig {

    /** The interstitial ad types that the SDK asks the ad server for. */
    public enum AdType {
        smartwall, video
    }

    private static int appId;
    private static String apiKey;
    private static boolean cachingEnabled;
    private static boolean testMode;
    private static boolean showErrorDialog = true;
    private static AdListener adListener;
    private static String baseUrl;

    private AdConfig() {
    }

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int appId) {
        AdConfig.appId = appId;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        AdConfig.apiKey = apiKey;
    }

    public static boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static void setCachingEnabled(boolean cachingEnabled) {
        AdConfig.cachingEnabled = cachingEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }

    public static boolean isShowErrorDialog() {
        return showErrorDialog;
    }

    public static void setShowErrorDialog(boolean showErrorDialog) {
        AdConfig.showErrorDialog = showErrorDialog;
    }

    public static AdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(AdListener adListener) {
        AdConfig.adListener = adListener;
    }

    /** The ad server's base URL, such as http://127.0.0.1:8080 for the stand-in in stubs/. */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        AdConfig.baseUrl = baseUrl;
    }
}
