/*
 * Parses one banner ad from the ad server's JSON into fields read through package-private getters.
 * The constructor reads most keys with opt calls, so a missing key gives an empty string, 0 or
 * false rather than an exception. Only the beacon arrays are read with a throwing getter. Tracking
 * urls for the three event codes go into a SparseArray, and clearing one after use makes
 * getTrackingUrl return null for it, so a caller can tell what is still to be sent. The beacon
 * arrays are the only fields that can be replaced after construction.
 */
package com.lanvera.ads;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner ad as the ad server's JSON describes it. Tracking urls are kept per event code: 13
 * click, 14 impression, 89 error.
 */
final class AdData {
    private final int adType;
    private final String format;
    private final String content;
    private final String mediaUrl;
    private final String imageUrl;
    private final String targetUrl;
    private final String title;
    private final String description;
    private final String clickAction;
    private final String clickUrl;
    private final String actionTitle;
    private final String actionData;
    private final boolean directClick;
    private final boolean errorTrackingEnabled;
    /**
     * Not final, unlike the other fields, so the setters can replace them; null when the JSON has
     * no such array.
     */
    private String[] impressionBeacons;
    private String[] clickBeacons;
    /**
     * Keyed by event code; it holds an entry only for a code whose url was present in the tracking
     * object.
     */
    private final SparseArray<String> trackingUrls = new SparseArray<>();

    AdData(JSONObject json) throws JSONException {
        adType = json.optInt("adtype");
        format = json.optString("format");
        content = json.optString("content");
        mediaUrl = json.optString("mediaurl");
        imageUrl = json.optString("imageurl");
        targetUrl = json.optString("targeturl");
        title = json.optString("title");
        description = json.optString("description");
        clickAction = json.optString("clickaction");
        clickUrl = json.optString("clickurl");
        actionTitle = json.optString("actiontitle");
        actionData = json.optString("actiondata");
        directClick = json.optBoolean("directclick");
        errorTrackingEnabled = json.optBoolean("errortracking");
        impressionBeacons = strings(json.optJSONArray("impressionbeacons"));
        clickBeacons = strings(json.optJSONArray("clickbeacons"));
        JSONObject tracking = json.optJSONObject("tracking");
        if (tracking != null) {
            // Only these three codes are read; any other key in the tracking object is ignored.
            for (int code : new int[] {13, 14, 89}) {
                // The null fallback tells an absent key apart from an empty one, so an empty url
                // is still stored while a missing one leaves no entry.
                String url = tracking.optString(String.valueOf(code), null);
                if (url != null) {
                    trackingUrls.put(code, url);
                }
            }
        }
    }

    private static String[] strings(JSONArray array) throws JSONException {
        if (array == null) {
            // Null, not an empty array, marks a missing list, so callers must null-check both
            // beacon getters.
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // A JSONException here propagates out of the constructor, so one unreadable element
            // loses the whole ad.
            values[i] = array.getString(i);
        }
        return values;
    }

    /** 0 an image, 4 a page at the content url, any other positive type html content. */
    int getAdType() {
        return adType;
    }

    String getFormat() {
        return format;
    }

    String getContent() {
        return content;
    }

    String getMediaUrl() {
        return mediaUrl;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getTargetUrl() {
        return targetUrl;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getClickAction() {
        return clickAction;
    }

    String getClickUrl() {
        return clickUrl;
    }

    String getActionTitle() {
        return actionTitle;
    }

    String getActionData() {
        return actionData;
    }

    boolean isDirectClick() {
        return directClick;
    }

    boolean isErrorTrackingEnabled() {
        return errorTrackingEnabled;
    }

    String[] getImpressionBeacons() {
        return impressionBeacons;
    }

    void setImpressionBeacons(String[] beacons) {
        impressionBeacons = beacons;
    }

    String[] getClickBeacons() {
        return clickBeacons;
    }

    void setClickBeacons(String[] beacons) {
        clickBeacons = beacons;
    }

    String getTrackingUrl(int code) {
        // Returns null for a code that was never present or has already been cleared.
        return trackingUrls.get(code);
    }

    /** Drops a tracking url once it has been sent. */
    void clearTrackingUrl(int code) {
        // After this, getTrackingUrl(code) returns null, so a repeated check finds nothing to
        // send.
        trackingUrls.remove(code);
    }
}
