package com.lanvera.ads;

final class BannerDataLoader implements Callback {
   final int errorCode;
   final String data;
   final ImageBanner banner;

   BannerDataLoader(ImageBanner banner, int errorCode, String data) {
      this.banner = banner;
      this.errorCode = errorCode;
      this.data = data;
   }

   public final void start() {
      UrlFetcher fetcher = new UrlFetcher(DeviceInfo.getNetworkName(), this.data, this);
      (new Thread(fetcher, "ib")).start();
   }

   public final void onResult(Object result) {
      String text = (String)result;
      AdLog.info(new StringBuilder("Banner Data: ")
      		.append(text).toString());
      this.banner.adData.clearTrackingUrl(this.errorCode);
   }
}
