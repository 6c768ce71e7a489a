/*
 * Sends one tracking request for an ImageBanner on a background thread named "ib". When UrlFetcher
 * calls back, it logs the response and has the banner's AdData clear the tracking URL for that
 * code.
 */
package com.lanvera.ads;

final class BannerDataLoader implements Callback {
   final int trackingCode;
   final String trackingUrl;
   final ImageBanner banner;

   BannerDataLoader(ImageBanner banner, int trackingCode, String trackingUrl) {
      this.banner = banner;
      this.trackingCode = trackingCode;
      this.trackingUrl = trackingUrl;
   }

   public final void start() {
      UrlFetcher fetcher = new UrlFetcher(DeviceInfo.getNetworkName(), this.trackingUrl, this);
      (new Thread(fetcher, "ib")).start();
   }

   /**
    * The result must be a String; any other type throws ClassCastException here.
    */
   public final void onResult(Object result) {
      String text = (String)result;
      AdLog.info(new StringBuilder("Banner Data: ")
      		.append(text).toString());
      this.banner.adData.clearTrackingUrl(this.trackingCode);
   }
}
