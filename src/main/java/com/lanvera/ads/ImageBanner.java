/*
 * Shows one ad from AdData inside a WebView and turns touches on it into click handling and
 * tracking. The constructor sets up the view and then loads either the ad's own URL or document
 * text built from AdData fields and the given size. The WebViewClient reports load success or
 * failure to the loading Handler, the AdView's event listener and trackEvent. A touch either runs
 * the click action at once or, for ad types above zero, sets clickPending so that the next
 * navigation elsewhere is handled as a click by loadAdUrl. Beacons and tracking calls run on
 * background threads, and every literal string comes from decodeString over one shared byte table.
 */
package com.lanvera.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

final class ImageBanner extends WebView {
   /**
    * Kept by onAttachedToWindow and onDetachedFromWindow; isAttached reads it only below API 19.
    */
   private boolean attachedToWindow;
   /**
    * Set on ACTION_DOWN for ad types above zero and cleared at the start of loadAdUrl. While it is
    * set, a navigation to any URL other than the ad content counts as a click.
    */
   private boolean clickPending;
   /**
    * Set by onReceivedError and never cleared in this class, so after one load error
    * onPageFinished stops reporting success for this view.
    */
   private boolean loadFailed;
   /**
    * Package-private so BannerDataLoader can reach it; its beacon arrays and tracking URLs are
    * used up as the ad is shown and clicked.
    */
   AdData adData;
   private AdView adView;
   private boolean testMode;
   /**
    * Taken from the AdView's messageHandler; it receives the loaded, error and clicked callbacks.
    */
   private AdEventDispatcher eventListener;
   private AdViewBase.AnimationListener animationListener;
   /**
    * Source table for decodeString; each call reads a run of entries starting at index 918 minus
    * its offset argument.
    */
   private static final byte[] encodedStrings = new byte[]{(byte)70, (byte)-78, (byte)-36, (byte)-59, (byte)44, (byte)-1, (byte)-4, (byte)2, (byte)-83, (byte)78, (byte)-13, (byte)-1, (byte)17, (byte)-4, (byte)-1, (byte)-14, (byte)-2, (byte)-69, (byte)86, (byte)-16, (byte)0, (byte)2, (byte)-8, (byte)-70, (byte)75, (byte)-12, (byte)13, (byte)-12, (byte)4, (byte)4, (byte)-8, (byte)-72, (byte)65, (byte)-2, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-57, (byte)-27, (byte)30, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-83, (byte)34, (byte)-1, (byte)-36, (byte)32, (byte)34, (byte)14, (byte)-70, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)3, (byte)2, (byte)34, (byte)-69, (byte)72, (byte)4, (byte)-79, (byte)83, (byte)-16, (byte)13, (byte)0, (byte)-85, (byte)76, (byte)1, (byte)-12, (byte)0, (byte)-56, (byte)-15, (byte)50, (byte)17, (byte)8, (byte)-11, (byte)4, (byte)4, (byte)-8, (byte)-72, (byte)72, (byte)-3, (byte)6, (byte)0, (byte)2, (byte)-14, (byte)-2, (byte)-55, (byte)-14, (byte)68, (byte)-17, (byte)-39, (byte)-3, (byte)55, (byte)-3, (byte)-53, (byte)-3, (byte)55, (byte)-17, (byte)-39, (byte)-3, (byte)41, (byte)8, (byte)-2, (byte)5, (byte)-85, (byte)82, (byte)-11, (byte)16, (byte)-22, (byte)-41, (byte)-12, (byte)-19, (byte)66, (byte)11, (byte)-4, (byte)2, (byte)2, (byte)-54, (byte)-23, (byte)-14, (byte)50, (byte)-37, (byte)-3, (byte)37, (byte)15, (byte)-53, (byte)-3, (byte)-14, (byte)54, (byte)8, (byte)-2, (byte)5, (byte)-55, (byte)18, (byte)-2, (byte)4, (byte)8, (byte)-14, (byte)-3, (byte)16, (byte)-85, (byte)84, (byte)-4, (byte)-7, (byte)-77, (byte)72, (byte)9, (byte)-84, (byte)77, (byte)6, (byte)-10, (byte)-1, (byte)-51, (byte)-27, (byte)43, (byte)11, (byte)-8, (byte)-2, (byte)-47, (byte)-3, (byte)43, (byte)-4, (byte)-5, (byte)2, (byte)-39, (byte)-3, (byte)54, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-40, (byte)-21, (byte)-11, (byte)90, (byte)-15, (byte)-13, (byte)16, (byte)-12, (byte)1, (byte)4, (byte)-53, (byte)-11, (byte)10, (byte)65, (byte)-66, (byte)-14, (byte)67, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-40, (byte)-3, (byte)-14, (byte)56, (byte)-4, (byte)-5, (byte)2, (byte)-39, (byte)-3, (byte)37, (byte)12, (byte)-12, (byte)20, (byte)-90, (byte)82, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-41, (byte)-23, (byte)58, (byte)-2, (byte)1, (byte)7, (byte)-5, (byte)10, (byte)-4, (byte)5, (byte)-8, (byte)-11, (byte)-56, (byte)53, (byte)11, (byte)-4, (byte)2, (byte)2, (byte)-57, (byte)-27, (byte)44, (byte)-1, (byte)-4, (byte)2, (byte)-83, (byte)72, (byte)3, (byte)2, (byte)1, (byte)-14, (byte)13, (byte)-1, (byte)-11, (byte)5, (byte)3, (byte)-6, (byte)-53, (byte)-27, (byte)65, (byte)-66, (byte)-14, (byte)67, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-40, (byte)-53, (byte)43, (byte)11, (byte)-8, (byte)-2, (byte)-47, (byte)-3, (byte)43, (byte)-4, (byte)-5, (byte)2, (byte)-39, (byte)-3, (byte)54, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-40, (byte)-21, (byte)-11, (byte)90, (byte)-15, (byte)-13, (byte)16, (byte)-12, (byte)1, (byte)4, (byte)-53, (byte)-11, (byte)10, (byte)52, (byte)-16, (byte)2, (byte)-1, (byte)4, (byte)4, (byte)-8, (byte)-46, (byte)-11, (byte)10, (byte)65, (byte)-66, (byte)-14, (byte)67, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-40, (byte)-3, (byte)-14, (byte)56, (byte)-4, (byte)-5, (byte)2, (byte)-39, (byte)-3, (byte)37, (byte)12, (byte)-12, (byte)20, (byte)-60, (byte)-13, (byte)52, (byte)-4, (byte)-7, (byte)-19, (byte)-27, (byte)-2, (byte)1, (byte)-1, (byte)55, (byte)-17, (byte)-39, (byte)-3, (byte)41, (byte)8, (byte)-2, (byte)5, (byte)-85, (byte)66, (byte)11, (byte)-4, (byte)2, (byte)2, (byte)-54, (byte)-23, (byte)-21, (byte)22, (byte)-53, (byte)-16, (byte)18, (byte)-5, (byte)-70, (byte)56, (byte)11, (byte)-8, (byte)-2, (byte)-2, (byte)-15, (byte)-26, (byte)10, (byte)-16, (byte)18, (byte)-5, (byte)17, (byte)8, (byte)-11, (byte)4, (byte)4, (byte)-8, (byte)-72, (byte)65, (byte)-2, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-83, (byte)68, (byte)16, (byte)-18, (byte)8, (byte)5, (byte)-59, (byte)-27, (byte)54, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-40, (byte)-31, (byte)71, (byte)11, (byte)-8, (byte)-2, (byte)14, (byte)-15, (byte)-13, (byte)16, (byte)-12, (byte)1, (byte)4, (byte)-53, (byte)-11, (byte)10, (byte)52, (byte)-16, (byte)2, (byte)-1, (byte)4, (byte)4, (byte)-8, (byte)-46, (byte)-11, (byte)10, (byte)-28, (byte)86, (byte)-15, (byte)-6, (byte)15, (byte)-13, (byte)-47, (byte)-27, (byte)22, (byte)-3, (byte)-14, (byte)68, (byte)-17, (byte)-39, (byte)-3, (byte)86, (byte)-15, (byte)-6, (byte)15, (byte)-13, (byte)-44, (byte)-28, (byte)34, (byte)-69, (byte)72, (byte)4, (byte)-79, (byte)83, (byte)-16, (byte)13, (byte)0, (byte)-85, (byte)76, (byte)1, (byte)-12, (byte)0, (byte)-56, (byte)48, (byte)-18, (byte)8, (byte)5, (byte)-85, (byte)84, (byte)-4, (byte)-7, (byte)-77, (byte)77, (byte)6, (byte)-10, (byte)-1, (byte)-2, (byte)1, (byte)9, (byte)-14, (byte)50, (byte)12, (byte)-12, (byte)20, (byte)-60, (byte)-3, (byte)-14, (byte)56, (byte)11, (byte)-8, (byte)-2, (byte)-47, (byte)-28, (byte)86, (byte)-15, (byte)-6, (byte)15, (byte)-13, (byte)-47, (byte)-27, (byte)22, (byte)8, (byte)36, (byte)7, (byte)-22, (byte)10, (byte)-4, (byte)-6, (byte)-69, (byte)64, (byte)2, (byte)-69, (byte)83, (byte)4, (byte)-10, (byte)-12, (byte)-70, (byte)69, (byte)8, (byte)2, (byte)-83, (byte)65, (byte)-2, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-83, (byte)64, (byte)2, (byte)-55, (byte)32, (byte)4, (byte)-85, (byte)64, (byte)0, (byte)9, (byte)-8, (byte)-70, (byte)83, (byte)-6, (byte)-80, (byte)81, (byte)-14, (byte)-2, (byte)4, (byte)8, (byte)-14, (byte)-3, (byte)16, (byte)-59, (byte)-27, (byte)58, (byte)7, (byte)8, (byte)-3, (byte)4, (byte)-3, (byte)-12, (byte)-10, (byte)21, (byte)-4, (byte)-7, (byte)-48, (byte)18, (byte)-2, (byte)4, (byte)8, (byte)-14, (byte)-3, (byte)16, (byte)-85, (byte)84, (byte)-4, (byte)-7, (byte)-51, (byte)-27, (byte)44, (byte)-1, (byte)-4, (byte)2, (byte)-83, (byte)81, (byte)-14, (byte)10, (byte)-2, (byte)2, (byte)1, (byte)-12, (byte)4, (byte)-8, (byte)-72, (byte)72, (byte)9, (byte)-84, (byte)78, (byte)-10, (byte)-1, (byte)-57, (byte)12, (byte)14, (byte)44, (byte)-1, (byte)-4, (byte)2, (byte)-83, (byte)86, (byte)-16, (byte)0, (byte)2, (byte)-8, (byte)-70, (byte)82, (byte)-15, (byte)8, (byte)-11, (byte)4, (byte)4, (byte)-8, (byte)-72, (byte)66, (byte)8, (byte)-4, (byte)-7, (byte)7, (byte)-15, (byte)14, (byte)-41, (byte)20, (byte)23, (byte)-21, (byte)12, (byte)-31, (byte)36, (byte)-10, (byte)-12, (byte)-21, (byte)22, (byte)-3, (byte)55, (byte)-20, (byte)0, (byte)9, (byte)-8, (byte)-40, (byte)-3, (byte)55, (byte)-3, (byte)-53, (byte)30, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-83, (byte)84, (byte)-4, (byte)-7, (byte)-77, (byte)32, (byte)34, (byte)14, (byte)-70, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)44, (byte)-1, (byte)-4, (byte)2, (byte)-83, (byte)86, (byte)-16, (byte)0, (byte)2, (byte)-8, (byte)-70, (byte)82, (byte)-15, (byte)8, (byte)-11, (byte)4, (byte)4, (byte)-8, (byte)-72, (byte)65, (byte)-2, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-83, (byte)72, (byte)3, (byte)2, (byte)-14, (byte)54, (byte)8, (byte)-2, (byte)5, (byte)-55, (byte)-3, (byte)-14, (byte)68, (byte)-17, (byte)-39, (byte)-3, (byte)-14, (byte)68, (byte)-3, (byte)-53, (byte)18, (byte)-2, (byte)4, (byte)8, (byte)-14, (byte)-3, (byte)16, (byte)-12, (byte)4, (byte)-8, (byte)-42, (byte)-1, (byte)-31, (byte)30, (byte)12, (byte)-1, (byte)-10, (byte)12, (byte)-83, (byte)34, (byte)9, (byte)-46, (byte)32, (byte)34, (byte)14, (byte)-70, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)28, (byte)-7, (byte)-77, (byte)72, (byte)9, (byte)-84, (byte)77, (byte)6, (byte)-10, (byte)-1, (byte)55, (byte)-17, (byte)-69, (byte)81, (byte)-4, (byte)7, (byte)-5, (byte)-4, (byte)-16, (byte)12, (byte)-50, (byte)-23, (byte)10, (byte)-12, (byte)-8, (byte)64, (byte)10, (byte)-4, (byte)-3, (byte)6, (byte)-50, (byte)-23, (byte)59, (byte)1, (byte)8, (byte)5, (byte)-16, (byte)12, (byte)-76, (byte)22, (byte)-3, (byte)44, (byte)3, (byte)-7, (byte)-72, (byte)64, (byte)10, (byte)7, (byte)-56, (byte)-23, (byte)65, (byte)-7, (byte)11, (byte)-2, (byte)-72, (byte)-8, (byte)82, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-41, (byte)-23, (byte)72, (byte)-16, (byte)2, (byte)-1, (byte)4, (byte)4, (byte)-8, (byte)-46, (byte)-27, (byte)17, (byte)-12, (byte)-8, (byte)82, (byte)-2, (byte)-16, (byte)-39, (byte)-23, (byte)-28, (byte)71, (byte)-4, (byte)3, (byte)-3, (byte)0, (byte)11, (byte)-59, (byte)-27, (byte)48, (byte)-18, (byte)8, (byte)5, (byte)-59, (byte)-27, (byte)44, (byte)-1, (byte)-4, (byte)2, (byte)-83, (byte)78, (byte)-13, (byte)-1, (byte)17, (byte)-4, (byte)-1, (byte)-14, (byte)-2, (byte)-69, (byte)86, (byte)-16, (byte)0, (byte)2, (byte)-8, (byte)-70, (byte)71, (byte)-8, (byte)12, (byte)-11, (byte)7, (byte)-4, (byte)4, (byte)-8, (byte)-72, (byte)66, (byte)8, (byte)-4, (byte)-7, (byte)7, (byte)-3, (byte)71, (byte)-4, (byte)3, (byte)-3, (byte)0, (byte)11, (byte)-56, (byte)-28, (byte)44, (byte)3, (byte)-7, (byte)-72, (byte)82, (byte)-2, (byte)-16, (byte)-39, (byte)-28, (byte)22, (byte)-3, (byte)37, (byte)-37, (byte)39, (byte)4, (byte)12, (byte)-87, (byte)82, (byte)0, (byte)4, (byte)-14, (byte)-8, (byte)-41, (byte)-23, (byte)58, (byte)-2, (byte)1, (byte)7, (byte)-5, (byte)10, (byte)-4, (byte)5, (byte)-8, (byte)-11, (byte)-56, (byte)53, (byte)11, (byte)-4, (byte)2, (byte)2, (byte)-57, (byte)-27, (byte)-2, (byte)19, (byte)-14, (byte)68, (byte)-20, (byte)0, (byte)9, (byte)-8, (byte)-40, (byte)-3, (byte)-14, (byte)52, (byte)4, (byte)12, (byte)-57};
   /**
    * Mixed into many decodeString arguments; it is private and never reassigned in this class, so
    * those arguments stay fixed.
    */
   private static int stringKeyBase = 20;

   /**
    * Any Exception in the body lands in the outer catch, which logs it, sends tracking code 89 and
    * posts message 8 to loadingListener; the view is then returned without content. This covers
    * the exception thrown for empty type-4 content and one from a null format. newWidth and
    * newHeight only feed the generated document text.
    */
   @SuppressLint({"SetJavaScriptEnabled"})
   public ImageBanner(Context context, int newWidth, int newHeight, final Handler loadingListener, AdData ad, AdViewBase.AnimationListener animationListener, boolean isTestMode, AdView adView) throws Exception {
      super(context);

      try {
         // A null adView fails here, before adData is set; the outer catch then calls trackEvent,
         // whose own catch absorbs the resulting NullPointerException.
         this.eventListener = adView.messageHandler;
         this.testMode = isTestMode;
         this.animationListener = animationListener;
         this.adView = adView;
         this.adData = ad;
         this.setVerticalScrollBarEnabled(false);
         this.setHorizontalScrollBarEnabled(false);
         WebSettings settings = this.getSettings();
         settings.setJavaScriptEnabled(true);
         settings.setLoadWithOverviewMode(true);
         settings.setLoadsImagesAutomatically(true);
         settings.setUseWideViewPort(false);
         settings.setJavaScriptCanOpenWindowsAutomatically(false);

         // Catching Throwable rather than Exception also swallows Errors such as
         // NoSuchMethodError, so a platform without this setter does not abort setup.
         try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               settings.setPluginState(WebSettings.PluginState.ON);
            }
         } catch (Throwable ignored) {
         }

         this.setBackgroundColor(Color.TRANSPARENT);
         this.setWebViewClient(new WebViewClient() {
            @Override
            public final void onLoadResource(WebView view, String url) {
               // A resource that the page loads is no click, even after a touch: a click's
               // navigation comes to shouldOverrideUrlLoading.
               super.onLoadResource(view, url);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Both branches return true, so the WebView never follows a link on its own. With a
               // touch pending, any URL except the ad content goes to loadAdUrl; for type 4, where
               // the content is itself a URL, reloading it stays in the view. Without a pending
               // touch, such as a redirect during loading, the URL is loaded here in the banner.
               if(ImageBanner.this.clickPending && !url.equals(ImageBanner.this.adData.getContent())) {
                  ImageBanner.this.loadAdUrl(url);
                  return true;
               } else {
                  view.loadUrl(url);
                  return true;
               }
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               super.onReceivedError(view, errorCode, description, failingUrl);
               // Set before the reporting calls, so an onPageFinished that follows this error
               // returns early and no success is reported for the failed load.
               ImageBanner.this.loadFailed = true;
               ImageBanner.this.trackEvent(89);
               if(loadingListener != null) {
                  // Message 8 marks failure on both load-failure paths in this class; a successful
                  // page sends 0 from onPageFinished.
                  loadingListener.sendEmptyMessage(8);
                  AdLog.noop();
               }

               ImageBanner.this.eventListener.onAdError(description);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
               if(ImageBanner.this.loadFailed) {
                  return;
               }

               if(loadingListener != null) {
                  loadingListener.sendEmptyMessage(0);
               }

               try {
                  // Code 14 goes out on each successful page finish, but impression beacons fire
                  // only on the first, because the array is nulled once its fetch thread has
                  // started.
                  ImageBanner.this.trackEvent(14);
                  if(ImageBanner.this.adData.getImpressionBeacons() != null && ImageBanner.this.adData.getImpressionBeacons().length > 0) {
                     String[] beacons = ImageBanner.this.adData.getImpressionBeacons();
                     // The beacon fetch gets its own thread so this UI-thread callback does not
                     // wait on the network.
                     UrlFetcher fetcher = new UrlFetcher(DeviceInfo.getNetworkName(), beacons);
                     (new Thread(fetcher, ImageBanner.decodeString(ImageBanner.stringKeyBase | 841, ImageBanner.encodedStrings[396], ImageBanner.encodedStrings[24]))).start();
                     ImageBanner.this.adData.setImpressionBeacons(null);
                  }
               } catch (Exception e) {
                  // A tracking or beacon failure is only logged; the loaded callback below still
                  // runs.
                  AdLog.warnWithThrowable(ImageBanner.decodeString(257, ImageBanner.encodedStrings[496] - 1, ImageBanner.encodedStrings[457]), e);
               }

               AdLog.noop();
               // Reached on every finished page that was not preceded by a load error, so in-view
               // navigations report loaded again.
               ImageBanner.this.eventListener.onAdLoadedListener();
            }
         });
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Looked up by reflection, as the method only exists from API 11 on.
            try {
               // A NoSuchMethodException is ignored silently and any other failure is printed; in
               // every case setup continues.
               Method method = this.getClass().getMethod(decodeString(299, encodedStrings[536], encodedStrings[116]), Integer.TYPE, Paint.class);
               method.invoke(this, 1, null);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            } catch (InvocationTargetException e) {
               e.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // The view takes the AdView's ad size, not newWidth and newHeight.
         this.setLayoutParams(new FrameLayout.LayoutParams(this.adView.getAdWidth(), this.adView.getAdHeight()));
         // Type 4 loads the content as a URL, other positive types wrap the content in a sized
         // prefix, and zero or below build a document from AdData fields, chosen by format.
         if(this.adData.getAdType() == 4) {
            if(this.adData.getContent() == null || this.adData.getContent().isEmpty()) {
               // Null or empty content is turned into an exception so the outer catch runs the
               // usual failure reporting.
               throw new NullPointerException(decodeString(ImageBanner.stringKeyBase | 162, -encodedStrings[156], encodedStrings[191]));
            }

            this.loadUrl(this.adData.getContent());
         } else {
            if(this.adData.getAdType() > 0) {
               StringBuilder builder = new StringBuilder();
               // newWidth and newHeight are spliced as decimal text between three decoded
               // fragments ahead of the ad content, so 320 and 50 appear as "320" and "50".
               builder.append(decodeString(529, -encodedStrings[363], encodedStrings[887] - 1) + newWidth + decodeString(102, 25, encodedStrings[92]) + newHeight + decodeString(665, 25, encodedStrings[191]));
               builder.append(this.adData.getContent());
               // Base URL and history URL are null; the MIME type and encoding come from
               // decodeString and are the same for all three data loads.
               this.loadDataWithBaseURL(null, builder.toString(), decodeString(ImageBanner.stringKeyBase | 545, encodedStrings[109], encodedStrings[511]), decodeString(557, -encodedStrings[156], encodedStrings[61] + 1), null);
               return;
            }

            // equals is called on getFormat, so a null format throws and reaches the outer catch.
            if(this.adData.getFormat().equals(decodeString(553, encodedStrings[109], encodedStrings[24] - 1))) {
               StringBuilder builder = new StringBuilder();
               // The media URL appears twice, and the image URL, target URL, title, description
               // and both sizes are inserted as they are between decoded fragments.
               builder.append(decodeString(760, -encodedStrings[363], encodedStrings[20]) + this.adData.getMediaUrl() + decodeString(568, ImageBanner.stringKeyBase + 5, encodedStrings[24] - 1));
               builder.append(decodeString(-encodedStrings[395], -encodedStrings[363], encodedStrings[457]) + this.adData.getMediaUrl() + decodeString(432, ImageBanner.stringKeyBase + 5, encodedStrings[511]) + newWidth + decodeString(102, 25, encodedStrings[92]) + newHeight + decodeString(288, ImageBanner.stringKeyBase + 5, encodedStrings[503]));
               builder.append(decodeString(172, -encodedStrings[363], encodedStrings[220]) + this.adData.getImageUrl() + decodeString(490, encodedStrings[107], encodedStrings[396]));
               StringBuilder linkBuilder = new StringBuilder();
               // Holds the repeated -encodedStrings[363] argument for this chain; offsetKey | 37
               // also gives the length key of its last fragment.
               int offsetKey = -encodedStrings[363];
               builder.append(linkBuilder.append(decodeString(584, offsetKey, ImageBanner.stringKeyBase | 41)).append(this.adData.getTargetUrl()).append(decodeString(encodedStrings[496] - 1, encodedStrings[107], encodedStrings[61] + 1)).append(this.adData.getTitle()).append(decodeString(795, offsetKey, offsetKey | 37)).toString());
               builder.append(decodeString(827, -encodedStrings[363], encodedStrings[4] + 1) + this.adData.getTargetUrl() + decodeString(424, encodedStrings[107], encodedStrings[69]) + this.adData.getDescription() + decodeString(228, -encodedStrings[363], ImageBanner.stringKeyBase | 41));
               builder.append(decodeString(encodedStrings[20], -encodedStrings[363], encodedStrings[503]));
               builder.append(decodeString(ImageBanner.stringKeyBase | 425, -encodedStrings[363], encodedStrings[503]));
               this.loadDataWithBaseURL(null, builder.toString(), decodeString(ImageBanner.stringKeyBase | 545, encodedStrings[109], encodedStrings[511]), decodeString(557, -encodedStrings[156], encodedStrings[61] + 1), null);
            } else {
               StringBuilder builder = new StringBuilder();
               // This document uses only the image URL and the size, with the height appended
               // before the width.
               builder.append(decodeString(655, -encodedStrings[363], encodedStrings[128]));
               builder.append(decodeString(encodedStrings[4], -encodedStrings[363], encodedStrings[92]) + this.adData.getImageUrl() + decodeString(encodedStrings[228], encodedStrings[20], encodedStrings[92]) + newHeight + decodeString(484, encodedStrings[20], encodedStrings[511]) + newWidth + decodeString(325, encodedStrings[20], encodedStrings[24]));
               builder.append(decodeString(ImageBanner.stringKeyBase | 425, -encodedStrings[363], encodedStrings[503]));
               this.loadDataWithBaseURL(null, builder.toString(), decodeString(ImageBanner.stringKeyBase | 545, encodedStrings[109], encodedStrings[511]), decodeString(557, -encodedStrings[156], encodedStrings[61] + 1), null);
            }
         }
      } catch (Exception e) {
         AdLog.warnWithThrowable(decodeString(914, encodedStrings[496] - 1, encodedStrings[104]), e);
         this.trackEvent(89);
         if(loadingListener != null) {
            loadingListener.sendEmptyMessage(8);
         }
      }

   }

   @Override
   public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
      super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
   }

   /**
    * Synchronized on this view, like trackEvent. clickPending is cleared first, so only the first
    * navigation after a touch counts as a click and later ones load in the banner. In test mode
    * the URL opens without tracking or click callbacks. Direct-click ads open it and report code
    * 13 through onAdClicked(true). Otherwise the URL is routed through the code-13 tracking URL.
    */
   private synchronized void loadAdUrl(String url) {
      this.clickPending = false;

      try {
         // Null or empty URLs are logged and dropped, with clickPending already cleared.
         if(url == null || url.equals("")) {
            AdLog.error(decodeString(781, encodedStrings[457], encodedStrings[199]));
            return;
         }

         AdLog.info(decodeString(ImageBanner.stringKeyBase | 192, encodedStrings[457], encodedStrings[503]));
         if(this.testMode) {
            decodeString(ImageBanner.stringKeyBase | 456, -encodedStrings[395], -encodedStrings[395] << 1);
            AdLog.noop();
            PushRouter.openUrl(this.getContext(), url);
            return;
         }

         if(this.adData.isDirectClick()) {
            (new StringBuilder()).append(decodeString(360, encodedStrings[457], encodedStrings[503])).append(url);
            AdLog.noop();
            PushRouter.openUrl(this.getContext(), url);
            this.onAdClicked(true);
            return;
         }

         // The click target is URL-encoded with the decoded charset name and then appended after
         // the tracking URL and a decoded separator.
         String encodedUrl = URLEncoder.encode(url, decodeString(557, -encodedStrings[156], encodedStrings[61] + 1));
         String trackingUrl = this.adData.getTrackingUrl(13);
         // The concatenation runs even when trackingUrl is null, which gives text starting with
         // "null"; the check below replaces it with the raw URL in that case.
         String targetUrl = trackingUrl + decodeString(ImageBanner.stringKeyBase | 352, encodedStrings[28], encodedStrings[32]) + encodedUrl;
         if(trackingUrl == null || trackingUrl.equals("")) {
            targetUrl = url;
         }

         (new StringBuilder()).append(decodeString(360, encodedStrings[457], encodedStrings[503])).append(targetUrl);
         AdLog.noop();
         PushRouter.openUrl(this.getContext(), targetUrl);
         // onAdClicked gets false so trackEvent(13) is not sent on top of the redirect through the
         // code-13 tracking URL.
         this.adData.clearTrackingUrl(13);
         this.onAdClicked(false);
      } catch (Exception e) {
         AdLog.warnWithThrowable(decodeString(393, encodedStrings[4], encodedStrings[199]), e);
         this.trackEvent(89);
      }
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Only ACTION_DOWN is examined, so an action runs when the finger lands rather than on
      // release; all other events go straight to WebView.
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         // Positive ad types leave the click to the page: the touch marks clickPending and WebView
         // handles it, so the click is recognised later in shouldOverrideUrlLoading.
         if(this.adData.getAdType() > 0) {
            this.clickPending = true;
            return super.dispatchTouchEvent(event);
         }

         try {
            // A null click action throws here and falls into the catch below, which reports code
            // 89 and still consumes the event.
            String action = this.adData.getClickAction();
            if(action.equalsIgnoreCase(decodeString(encodedStrings[7], encodedStrings[49], encodedStrings[24]))) {
               AdLog.info(decodeString(275, encodedStrings[49], encodedStrings[768]));
               // Returns before onAdClicked because loadAdUrl does its own click reporting.
               this.loadAdUrl(this.adData.getClickUrl());
               return true;
            }

            if(action.equalsIgnoreCase(decodeString(587, encodedStrings[49], encodedStrings[24] - 1))) {
               AdLog.info(decodeString(878, encodedStrings[49], -encodedStrings[324]));
               PushRouter.openUriScheme(this.getContext(), this.adData.getActionData());
            } else {
               if(!action.equalsIgnoreCase(decodeString(448, encodedStrings[49], encodedStrings[24] - 1))) {
                  // An action matching none of the three decoded names is logged and handed to
                  // WebView without any click reporting.
                  AdLog.warn(decodeString(422, encodedStrings[887], encodedStrings[457]) + action);
                  return super.dispatchTouchEvent(event);
               }

               AdLog.info(decodeString(199, encodedStrings[49], -encodedStrings[324]));
               PushRouter.shareText(this.getContext(), this.adData.getActionTitle(), this.adData.getActionData());
            }

            // Reached only for the URI-scheme and share actions; both count as a click and send
            // code 13.
            this.onAdClicked(true);
         } catch (Exception e) {
            AdLog.warnWithThrowable(decodeString(-encodedStrings[890], encodedStrings[496] - 1, encodedStrings[158]), e);
            this.trackEvent(89);
         }

         // The down event is consumed for the matched actions and for failures alike.
         return true;
      } else {
         return super.dispatchTouchEvent(event);
      }
   }

   @Override
   protected final void onAnimationEnd() {
      // super runs first; with no animationListener nothing else happens.
      super.onAnimationEnd();
      if(this.animationListener != null) {
         this.animationListener.onComplete();
      }

   }

   /**
    * reportClick decides whether code 13 goes out through trackEvent; the redirect path passes
    * false. Click beacons fire once, because the array is nulled after their thread starts. After
    * the listener is told, the AdView gets canFetchAd set and lastAdfetchedTime reset to 0.
    */
   private void onAdClicked(boolean reportClick) {
      try {
         if(reportClick) {
            this.trackEvent(13);
         }

         if(this.adData.getClickBeacons() != null && this.adData.getClickBeacons().length > 0) {
            String[] beacons = this.adData.getClickBeacons();
            UrlFetcher fetcher = new UrlFetcher(DeviceInfo.getNetworkName(), beacons);
            (new Thread(fetcher, decodeString(423, encodedStrings[32], encodedStrings[69]))).start();
            this.adData.setClickBeacons(null);
         }

         // If the listener throws, the catch skips the two AdView updates below.
         this.eventListener.onAdClickedListener();
         this.adView.canFetchAd = true;
         this.adView.lastAdfetchedTime = 0L;
      } catch (Exception e) {
         AdLog.warnWithThrowable(decodeString(323, encodedStrings[496] - 1, encodedStrings[228]), e);
      }

   }

   /**
    * Synchronized on this view, like loadAdUrl. Test mode sends nothing, and code 89 is dropped
    * unless the ad enables error tracking. Any other code is sent whenever AdData holds a
    * non-empty tracking URL for it, through a BannerDataLoader on its own thread; once the fetch
    * answers, that loader calls clearTrackingUrl for the code.
    */
   private synchronized void trackEvent(int code) {
      if(this.testMode) {
         decodeString(859, -encodedStrings[395], encodedStrings[4] + 1);
         AdLog.noop();
         return;
      }

      try {
         HttpTask.isNetworkAvailable(this.getContext());
         if(!this.adData.isErrorTrackingEnabled() && code == 89) {
            decodeString(347, encodedStrings[496] - 1, encodedStrings[96]);
            AdLog.noop();
            return;
         }

         AdLog.info(decodeString(550, encodedStrings[75] - 1, encodedStrings[199]));
         String trackingUrl = this.adData.getTrackingUrl(code);
         (new StringBuilder()).append(decodeString(ImageBanner.stringKeyBase | 73, encodedStrings[496] - 1, encodedStrings[396])).append(code).append(decodeString(593, encodedStrings[187], encodedStrings[396])).append(trackingUrl);
         AdLog.noop();
         // A missing URL for the code ends here with only a log line; the event is not queued or
         // retried.
         if(trackingUrl == null || trackingUrl.equals("")) {
            AdLog.info(decodeString(461, encodedStrings[496] - 1, encodedStrings[503]));
            return;
         }

         (new BannerDataLoader(this, code, trackingUrl)).start();
      } catch (Exception e) {
         // Errors, including one from starting the loader, are logged with only their message.
         AdLog.error(decodeString(683, 35, encodedStrings[768]) + e.getMessage());
      }
   }

   @Override
   protected final void onAttachedToWindow() {
      // The flag changes before super in both overrides, so below API 19 isAttached already
      // reflects the new state during the superclass callback.
      this.attachedToWindow = true;
      super.onAttachedToWindow();
   }

   @Override
   protected final void onDetachedFromWindow() {
      this.attachedToWindow = false;
      super.onDetachedFromWindow();
   }

   final boolean isAttached() {
      // From API 19 the platform's own isAttachedToWindow answers; earlier releases rely on the
      // flag kept by the two overrides above.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT?this.isAttachedToWindow():this.attachedToWindow;
   }

   // Each byte after the first is the previous byte plus the next table entry plus one.
   private static String decodeString(int offset, int firstValue, int lengthKey) {
      // The output size is 78 minus lengthKey, so lengthKey 70 gives 8 bytes. At 78 the first
      // write overflows the empty array, and above 78 the allocation throws
      // NegativeArraySizeException.
      int length = 78 - lengthKey;
      // The first byte is firstValue plus 34, so firstValue 0 gives 34.
      int current = firstValue + 34;
      int count = 0;
      // Reading starts at 918 minus offset, so offset 900 starts at index 18; a string of n bytes
      // reads n-1 entries from there, and they must all lie inside the table.
      int index = 918 - offset;
      byte[] table = encodedStrings;
      byte[] output = new byte[length];
      int previous = 0;
      int delta = 0;
      boolean write;
      if(table == null) {
         previous = length;
         delta = current;
         write = false;
      } else {
         write = true;
      }

      // Alternates two states: one stores current and fetches the next delta, the other advances
      // index and forms the next byte. For three bytes starting at index i they are c, c+t[i]+1
      // and c+t[i]+t[i+1]+2, and each is cut to its low 8 bits only when stored.
      while(true) {
         if(write) {
            output[count] = (byte)current;
            if(++count == length) {
               // String(byte[], int) with high byte 0 maps each byte to the char of its unsigned
               // value, 0 to 255; intern then returns the pooled instance for equal text.
               return (new String(output, 0)).intern();
            }

            previous = current;
            delta = table[index];
            write = false;
            continue;
         }

         ++index;
         current = previous + delta + 1;
         write = true;
      }
   }
}
