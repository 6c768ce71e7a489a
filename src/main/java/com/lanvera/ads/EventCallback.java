/*
 * Sends one tracking event for an OverlayAdDialog: sendEvent looks up the event's URL and fetches
 * it on a new thread through UrlFetcher, and onResult, called back with the fetch result, removes
 * that URL from the dialog.
 */
package com.lanvera.ads;

final class EventCallback implements Callback {

    final OverlayAdDialog dialog;
    final String eventName;

    EventCallback(OverlayAdDialog dialog, String eventName) {
        this.dialog = dialog;
        this.eventName = eventName;
    }

    public final void sendEvent() {
        AdLog.info("Sending overlay event: ");
        String eventUrl = this.dialog.getEventUrl(this.eventName);
        new StringBuilder("Event: ").append(this.eventName).append(", URL: ").append(eventUrl);
        AdLog.noop();
        // A missing or empty URL, such as one onResult already removed, sends nothing.
        if (eventUrl == null || eventUrl.equals("")) {
            AdLog.warn("Event url null");
            return;
        }
        new Thread(new UrlFetcher(DeviceInfo.getNetworkName(), eventUrl, this), "absimp").start();
    }

    public final void onResult(Object obj) {
        AdLog.info(new StringBuilder("Overlay Data: ").append(obj).toString());
        this.dialog.removeEventUrl(this.eventName);
    }
}
