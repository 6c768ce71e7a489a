package com.lanvera.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sets the SDK's default settings, then applies those that the ad server answers.
 */
final class SettingsLoader {

    SettingsLoader(Context context) {
        AdCacheManager.enableSDK(context);
    }

    /** Asks the server for the settings; its "enabled" flag switches the SDK on or off. */
    static void loadSettings(final Context context) {
        new HttpTask(context, "settings", new Callback<String>() {
            @Override
            public void onResult(String body) {
                if (body == null) {
                    return;
                }
                try {
                    JSONObject settings = new JSONObject(body);
                    if (settings.has("enabled")) {
                        AdCacheManager.enableSDK(context, settings.getBoolean("enabled"));
                    }
                } catch (Exception e) {
                    AdLog.warnWithThrowable("Bad settings from the ad server", e);
                }
            }
        }).execute();
    }
}
