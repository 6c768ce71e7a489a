/*
 * Shows an HTML ad in a WebView on a borderless dialog that the back key cannot close, hosted by
 * an AdActivity, and reports the ad's lifecycle as tracking events. loadFromJson parses a server
 * response into static fields: HTML, size, event URL template, ad type and skip flag. For accepted
 * ad types it then starts AdActivity in a new task. The constructor reads those statics, builds
 * the event URL map and loads the HTML. The dialog is shown only after the page finishes loading,
 * and load errors, clicks, JavaScript bridge calls and dismissal close it and end the host
 * activity. Events pass through dispatchEvent to EventCallback, which looks up and removes URLs in
 * the map.
 */
package com.lanvera.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Dialog that shows an HTML overlay ad in a WebView and reports its events.
 */
final class OverlayAdDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * Each key is decoded once per instance with exactly the arguments that the constructor's map
	 * values and dispatchEvent's checks repeat inline, so each field holds the same text as those
	 * calls; keyMask is already 5 here because static fields initialize before any instance field.
	 */
	private final String eventKeyA = decodeString(368, -stringData[269], stringData[261]);
	private final String eventKeyB = decodeString(328, -stringData[269], stringData[261]);
	private final String eventKeyC = decodeString(keyMask | 0x142, -stringData[269], stringData[261]);
	private final String eventKeyD = decodeString(459, -stringData[269], stringData[192]);
	private final String eventKeyE = decodeString(keyMask | 0x28, -stringData[269], stringData[192]);
	private final String eventKeyF = decodeString(-stringData[144], -stringData[269], stringData[192]);
	private final String eventKeyG = decodeString(stringData[8], -stringData[99], stringData[165]);
	private final String eventKeyH = decodeString(stringData[6], -stringData[99], stringData[165]);
	Activity activity;
	private WebView webView;
	private boolean loadFailed = false;
	/**
	 * Maps a prefixed event name to its tracking URL; filled in the constructor, read by
	 * getEventUrl and pruned by removeEventUrl after a send.
	 */
	private HashMap<String, String> eventUrls;
	
	/**
	 * Decoded with the same arguments as the prefix that getEventUrl and removeEventUrl join to
	 * event names.
	 */
	private final String eventUrlPrefix = decodeString(478, -stringData[191], stringData[91]);

	/**
	 * The statics below are written by loadFromJson and read by the next constructor, so a
	 * response must be parsed before the dialog is built; width and height are pixels and default
	 * to 300 by 250.
	 */
	private static String htmlData;
	private static String adType = "";
	private static int adHeight = 250;
	private static int adWidth = 300;
	/**
	 * Set by the touch listener on a press in the WebView; it decides whether a later navigation
	 * leaves the WebView or loads in place.
	 */
	private boolean urlClicked = false;
	private static String urlPrefix;
	/**
	 * When false, dispatchEvent drops the two events whose names match eventKeyG and eventKeyH.
	 */
	private static boolean skipEventCheck = false;
	private static int keyMask = 5;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a press on the WebView itself counts; returning false passes the event on so
			// the WebView still handles the touch.
			if (v == webView && event.getAction() == MotionEvent.ACTION_DOWN)
				urlClicked = true;
			return false;
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public OverlayAdDialog(AdActivity activity) {
		super(activity);
		try {
			this.activity = activity;
			eventUrls = new HashMap<String, String>();
			// One ad type gets its own set of four event URLs and every other type gets a second
			// set; each URL is urlPrefix with its marker replaced by that event's key, so a null
			// urlPrefix throws here and lands in the outer catch.
			if (adType.equals(decodeString(128, keyMask | 0x22, -stringData[99]))) {
				eventUrls.put(decodeString(428, -stringData[245], stringData[91]), replacePlaceholder(urlPrefix, decodeString(368, -stringData[269], stringData[261])));
				eventUrls.put(decodeString(436, -stringData[245], stringData[91]), replacePlaceholder(urlPrefix, decodeString(328, -stringData[269], stringData[261])));
				eventUrls.put(decodeString(458, -stringData[245], stringData[91]), replacePlaceholder(urlPrefix, decodeString(keyMask | 0x142, -stringData[269], stringData[261])));
				eventUrls.put(decodeString(27, 33, stringData[91]), replacePlaceholder(urlPrefix, decodeString(stringData[6], -stringData[99], stringData[165])));
				new StringBuilder().append(decodeString(412, keyMask | 0x18, -stringData[99])).append(eventUrls);
				AdLog.noop();
			} else {
				eventUrls.put(decodeString(keyMask | 0x78, -stringData[245], stringData[91]), replacePlaceholder(urlPrefix, decodeString(459, -stringData[269], stringData[192])));
				eventUrls.put(decodeString(keyMask | 0x68, -stringData[245], stringData[91]), replacePlaceholder(urlPrefix, decodeString(keyMask | 0x28, -stringData[269], stringData[192])));
				eventUrls.put(decodeString(keyMask | 0x70, -stringData[245], stringData[91]), replacePlaceholder(urlPrefix, decodeString(-stringData[144], -stringData[269], stringData[192])));
				eventUrls.put(decodeString(stringData[31], 33, stringData[91]), replacePlaceholder(urlPrefix, decodeString(stringData[8], -stringData[99], stringData[165])));
				new StringBuilder().append(decodeString(keyMask | 0x60, 30, 51)).append(eventUrls);
				AdLog.noop();
			}
			// Must come before setContentView, since Android rejects window features requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Back presses and outside touches cannot close the overlay, so it closes through the
			// dismiss calls below.
			setCancelable(false);
			setCanceledOnTouchOutside(false);

			// Both listeners finish the host activity when the dialog closes.
			setOnCancelListener(this);
			setOnDismissListener(this);

			RelativeLayout layout = new RelativeLayout(activity);
			layout.setId(76);
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setLayoutParams(rlParams);

			webView = new WebView(activity);
			webView.setId(54);

			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebChromeClient(new WebChromeClient());

			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// Exposes JsBridge to page scripts under a decoded name; its methods run on the
			// WebView's bridge thread, not the main thread.
			webView.addJavascriptInterface(new JsBridge(), decodeString(keyMask | 0x22, -stringData[191], -stringData[99]));
			webView.setOnTouchListener(touchListener);
			webView.setWebViewClient(new WebViewClient() {
				private static final byte[] clientStringData = { 84, 36, -80, 8, 10, -13, 8, 6, 8, 7, 8, -3, 0, 12, 0, 11 };
				private static int keySeed = 248;

				@Override
				public void onLoadResource(WebView view, final String url) {
					// A resource that the page loads is no click, even after a touch: a click's
					// navigation comes to shouldOverrideUrlLoading.
					super.onLoadResource(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					try {
						// loadFailed is set by onReceivedError, which can arrive before the page
						// finishes; the dialog then is never shown and a failure event is sent
						// instead of an impression.
						if (loadFailed) {
							AdLog.info("Error in loading");

							dismiss();
							// Three ad types share one event name and all others use another.
							// clientStringData[12] is 0, so each type name is decoded with length
							// 0 + 1, which gives three bytes.
							if (adType.equals(decodeString(clientStringData[4], clientStringData[12], clientStringData[12] + 1)) || adType.equals(decodeString(clientStringData[7], clientStringData[12], clientStringData[12] + 1)) || adType.equals(decodeString(4, clientStringData[12], clientStringData[12] + 1))) {
								dispatchEvent(decodeString(clientStringData[12], clientStringData[12] | 0x13, (clientStringData[12] | 0x13) & 5));
							} else {
								dispatchEvent(decodeString(2, 19, 1));
							}
							return;
						}
						// The dialog appears only after a finished load; the impression event and
						// the app's listener follow the show.
						show();
						if (adType.equals(decodeString(clientStringData[4], clientStringData[12], clientStringData[12] + 1)) || adType.equals(decodeString(clientStringData[7], clientStringData[12], clientStringData[12] + 1)) || adType.equals(decodeString(4, clientStringData[12], clientStringData[12] + 1))) {
							dispatchEvent(decodeString(clientStringData[3], clientStringData.length, clientStringData[12]));
						} else {
							dispatchEvent(decodeString(clientStringData[9], 18, clientStringData[12]));
						}

						if (AdConfig.getAdListener() != null)
							AdConfig.getAdListener().onAdShowing();
					} catch (Exception e) {
						// A failure while showing or reporting ends the host activity.
						e.printStackTrace();
						activity.finish();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Set first so a later onPageFinished takes the failure branch even if dismiss
					// throws.
					loadFailed = true;
					try {
						dismiss();
						activity.finish();
					} catch (Throwable th) {
						AdLog.error("Error occurred while loading Overlay Ad: code " + errorCode + ", desc: " + description);
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						// A navigation after a touch counts as a click and leaves through openUrl;
						// without a touch the URL is loaded into this WebView. Returning true in
						// both cases keeps the WebView from navigating on its own.
						if (urlClicked) {
							openUrl(url);
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
						activity.finish();
					}
					view.loadUrl(url);
					return true;
				}

				// Decodes an obfuscated string from clientStringData.
				private static String decodeString(int offset, int seed, int length) {
					// Builds length + 2 bytes: the first is 68 - seed, and each next is the
					// previous minus clientStringData[pos] plus 7, with pos starting at 14 -
					// offset, so offset 4 starts at index 10.
					int value = 68 - seed;
					int pos = 14 - offset;
					byte[] chars = new byte[length + 2];
					int last = length + 1;
					for (int n = 0;; n++) {
						chars[n] = (byte) value;
						if (n == last)
							return new String(chars, 0).intern();
						value = value - clientStringData[pos] + 7;
						pos++;
					}
				}
			});

			// Loads the HTML from loadFromJson with no base or history URL; the mime type and
			// encoding are decoded strings.
			webView.loadDataWithBaseURL(null, htmlData, decodeString(420, -stringData[245], stringData[93]), decodeString(keyMask | 0x18a, -stringData[410], -stringData[245]), null);

			// The WebView gets the server's pixel size, centred in a wrap-content layout.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			webView.setLayoutParams(lParams);
			layout.addView(webView);

			setContentView(layout);

		} catch (Exception e) {
			// Any setup failure is logged, then the dialog closes and the host activity ends;
			// errors in that cleanup are ignored.
			AdLog.error(decodeString(305, stringData[17], stringData[205]));
			try {
				dismiss();
				activity.finish();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			// Only a cancel() call from code reaches here, since back and outside touches are
			// disabled in the constructor.
			if (dialog != null)
				dialog.dismiss();
			activity.finish();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			// WebView teardown errors, Throwables included, are swallowed so that finish() below
			// still runs.
			try {
				if (webView != null) {
					webView.stopLoading();
					webView.removeAllViews();
					webView.destroy();
				}
			} catch (Exception e) {
			} catch (Throwable tr) {
			}
			activity.finish();
		} catch (Exception e) {
			activity.finish();
		}
	}

	final void dispatchEvent(String eventName) {
		// Locks on the event name; decoded names are interned, so calls with the same name share
		// one lock object.
		synchronized (eventName) {
			try {
				// Test mode sends nothing.
				if (AdConfig.isTestMode()) {
					decodeString(320, 27, stringData[205]);
					AdLog.noop();
					return;
				}
				HttpTask.isNetworkAvailable(getContext());
				// With skipEventCheck false, the two events matching eventKeyG and eventKeyH are
				// dropped; with it true they are sent like the rest.
				if (!skipEventCheck && ((eventName.equals(decodeString(stringData[8], -stringData[99], stringData[165]))) || (eventName.equals(decodeString(stringData[6], -stringData[99], stringData[165]))))) {
					decodeString(152, stringData[11], -stringData[3]);
					AdLog.noop();
					return;
				}
				new EventCallback(this, eventName).sendEvent();
			} catch (Exception e) {
				AdLog.warnWithThrowable(decodeString(keyMask | 0x1f0, -stringData[40], -stringData[3]), e);
			}
		}
	}

	/**
	 * Replaces every occurrence of a fixed marker in complete with partial; a template without the
	 * marker comes back unchanged, and a null template throws.
	 */
	private static String replacePlaceholder(String complete, String partial) {
		if (complete.contains(decodeString(keyMask | 0xca, -stringData[191], stringData[376])))
			return complete.replace(decodeString(keyMask | 0xca, -stringData[191], stringData[376]), partial);
		return complete;
	}

	public String getEventUrl(String eventName) {
		// Keys are the eventUrlPrefix text joined to the event name, so a name with no entry, or
		// one already removed after a send, gives null and EventCallback sends nothing.
		if (eventUrls != null)
			return eventUrls.get(decodeString(478, -stringData[191], stringData[91]) + eventName);
		return null;
	}

	public void removeEventUrl(String eventName) {
		// Called from EventCallback once a fetch reports a result, so a later dispatch of the same
		// event finds no URL.
		if (eventUrls != null)
			eventUrls.remove(decodeString(478, -stringData[191], stringData[91]) + eventName);
	}

	protected static void loadFromJson(Context context, JSONObject jsonObj, AdEventDispatcher eventDispatcher) {
		try {
			// Missing fields take defaults: status 0, a decoded reason, empty adType and
			// skipEventCheck false. adType and skipEventCheck are stored before the status check,
			// so an error response still changes them.
			int status = jsonObj.isNull(decodeString(377, keyMask | 0x20, stringData[51])) ? 0 : jsonObj.getInt(decodeString(377, keyMask | 0x20, stringData[51]));
			String reason = jsonObj.isNull(decodeString(33, -stringData[191], stringData[15])) ? decodeString(465, -stringData[191], stringData[91]) : jsonObj.getString(decodeString(33, -stringData[191], stringData[15]));
			adType = jsonObj.isNull(decodeString(44, keyMask | 0x20, -stringData[1])) ? "" : jsonObj.getString(decodeString(44, keyMask | 0x20, -stringData[1]));
			skipEventCheck = jsonObj.isNull(decodeString(-stringData[3], -stringData[410], stringData[31])) ? false : jsonObj.getBoolean(decodeString(-stringData[3], -stringData[410], stringData[31]));

			// Anything other than HTTP 200 with the expected reason, compared ignoring case, goes
			// to dispatchError with the raw status and reason.
			if (status == HttpURLConnection.HTTP_OK && reason.equalsIgnoreCase(decodeString(326, -stringData[191], -stringData[191]))) {
				String adData = jsonObj.isNull(decodeString(155, keyMask | 0x22, -stringData[217])) ? decodeString(stringData[168], keyMask | 0x20, stringData[6]) : jsonObj.getString(decodeString(155, keyMask | 0x22, -stringData[217]));
				// Missing ad data falls back to a sentinel value, and that value returns with no
				// error and no launch.
				if (adData.equals(decodeString(stringData[168], keyMask | 0x20, stringData[6])))
					return;

				JSONObject adObj = new JSONObject(adData);
				// getString and getInt throw on missing keys; the catch below reports that through
				// onAdError, and statics set before the failing key keep their new values.
				OverlayAdDialog.htmlData = adObj.getString(decodeString(480, -stringData[99], stringData[93]));
				OverlayAdDialog.adHeight = adObj.getInt(decodeString(470, keyMask | 0x20, stringData[2]));
				OverlayAdDialog.adWidth = adObj.getInt(decodeString(372, -stringData[410], stringData[17]));
				OverlayAdDialog.urlPrefix = adObj.getString(decodeString(507, -stringData[191], -stringData[1]));

				// Four ad types are accepted: the first is the one the constructor handles
				// separately, and the other three are the types openUrl tests. The next-call time
				// is recorded before the launch thread starts.
				if (adType.equals(decodeString(128, keyMask | 0x22, -stringData[99])) || adType.equals(decodeString(472, -stringData[99], 51)) || adType.equals(decodeString(184, -stringData[99], 51)) || adType.equals(decodeString(130, -stringData[99], 51))) {
					AdCacheManager.setNextAdCallTime(context);
					new Thread(new Runnable() {
						private static final byte[] launchStringData = { 70, 13, -39, -72, 7, -17, 13, -6, -11, 24, -24, 3, 3, 16, 5, -9, -11 };
						private static int keySeed = 190;

						public void run() {
							Intent intent = new Intent(context, AdActivity.class);
							// NEW_TASK is required because context need not be an Activity;
							// EXCLUDE_FROM_RECENTS keeps AdActivity out of the recent-apps list.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							intent.setAction(decodeString(1, 0, 1).intern());
							// AdActivity receives the ad type as an extra under a decoded key.
							intent.putExtra(decodeString(0, 1, 0).intern(), adType);
							context.startActivity(intent);
						}

						// Decodes an obfuscated string from launchStringData.
						private static String decodeString(int offset, int lengthKey, int seed) {
							// lengthKey 0 gives 9 bytes and 1 gives 6; the first byte is 14 * seed
							// + 97 and each next adds launchStringData at a position starting at
							// 12 - 8 * offset.
							int length = 9 - 3 * lengthKey;
							int value = 14 * seed + 97;
							int pos = 11 - 8 * offset;
							byte[] chars = new byte[length];
							for (int n = 0;;) {
								chars[n++] = (byte) value;
								pos++;
								if (n == length)
									return new String(chars, 0);
								value += launchStringData[pos];
							}
						}
					}, decodeString(450, 28, stringData[378])).start();
				} else {
					// Other types only log a warning with the type; no error reaches
					// eventDispatcher.
					AdLog.warn(decodeString(stringData[105] + 1, stringData[93], -stringData[144]) + adType);
				}
			} else {
				eventDispatcher.dispatchError(status, reason);
			}

		} catch (Exception e) {
			// Failures on this thread are logged and passed on through onAdError with the
			// exception message.
			AdLog.warnWithThrowable(decodeString(182, stringData[2], -stringData[3]), e);
			eventDispatcher.onAdError(e.getMessage());
		}
	}

	// Opens the URL with an explicit component first, falling back to any matching activity.
	private void openUrl(String url) {
		try {
			// The overlay closes first, and through onDismiss that also finishes the host
			// activity.
			dismiss();
			try {
				String packageName = decodeString(395, stringData[114], stringData[11]);
				String className = decodeString(stringData[17], stringData[378], stringData[11]);
				// The first attempt names a fixed package and class and adds a decoded category;
				// if no such activity exists, the catch retries with the same action and URI but
				// no component or category.
				Intent intent = new Intent(decodeString(keyMask | 0x102, stringData[186], -stringData[1]), Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addCategory(decodeString(238, stringData[142], -stringData[1]));
				intent.setClassName(packageName, className);
				activity.startActivity(intent);

				// Three ad types report one click event and all others report another; the names
				// match eventKeyE and eventKeyB.
				if (adType.equals(decodeString(472, -stringData[99], 51)) || adType.equals(decodeString(184, -stringData[99], 51)) || adType.equals(decodeString(130, -stringData[99], 51))) {
					dispatchEvent(decodeString(keyMask | 0x28, -stringData[269], stringData[192]));
				} else {
					dispatchEvent(decodeString(328, -stringData[269], stringData[261]));
				}
			} catch (ActivityNotFoundException ae) {
				AdLog.info(decodeString(201, stringData[30], stringData[126]));
				Intent intent = new Intent(decodeString(keyMask | 0x102, stringData[186], -stringData[1]), Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				activity.startActivity(intent);
				if (adType.equals(decodeString(472, -stringData[99], 51)) || adType.equals(decodeString(184, -stringData[99], 51)) || adType.equals(decodeString(130, -stringData[99], 51))) {
					dispatchEvent(decodeString(keyMask | 0x28, -stringData[269], stringData[192]));
				} else {
					dispatchEvent(decodeString(328, -stringData[269], stringData[261]));
				}
				activity.finish();
			}
		} catch (ActivityNotFoundException ane) {
			// Reached when the fallback intent also finds no activity.
			AdLog.error(decodeString(keyMask | 0x16a, stringData[93], -stringData[3]) + ane.getMessage());
			activity.finish();
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.finish();
		}
	}

	/**
	 * Holds the methods page scripts can call, and each closes the overlay first. close, call and
	 * sms pick their event through the same three-way ad type test, and open passes to openUrl.
	 */
	private final class JsBridge {
		private static final byte[] bridgeStringData = { 28, -117, 87, 105, 11, -12, 6, 5, 9, 8, 9, -2, 7, 8 };
		private static int keySeed = 238;

		@JavascriptInterface
		public void close() {
			dismiss();
			if (adType.equals(decodeString(0, bridgeStringData[8], bridgeStringData[8])) || adType.equals(decodeString(0, bridgeStringData[8], bridgeStringData[7])) || adType.equals(decodeString(0, bridgeStringData[8], 3))) {
				dispatchEvent(decodeString(1, 1, 1));
			} else {
				dispatchEvent(decodeString(1, 0, bridgeStringData[6]));
			}
			activity.finish();
		}

		@JavascriptInterface
		public void open(String url) {
			openUrl(url);
			activity.finish();
		}

		@JavascriptInterface
		public void call(String callNo) {
			try {
				dismiss();
				// ACTION_DIAL only fills the dialer with the number; the user still places the
				// call.
				Uri uri = Uri.parse("tel:" + callNo);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				if (adType.equals(decodeString(0, bridgeStringData[8], bridgeStringData[8])) || adType.equals(decodeString(0, bridgeStringData[8], bridgeStringData[7])) || adType.equals(decodeString(0, bridgeStringData[8], 3))) {
					dispatchEvent(decodeString(1, 1, 0));
				} else {
					dispatchEvent(decodeString(1, 0, bridgeStringData[12]));
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
			}
			// The host activity ends whether or not the dialer started.
			activity.finish();
		}

		@JavascriptInterface
		public void sms(String callNo, String msgContent) {
			try {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The SMS content type with address and sms_body extras opens a messaging app with
				// the number and text filled in.
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra("address", callNo);
				intent.putExtra("sms_body", msgContent);
				activity.startActivity(intent);
				if (adType.equals(decodeString(0, bridgeStringData[8], bridgeStringData[8])) || adType.equals(decodeString(0, bridgeStringData[8], bridgeStringData[7])) || adType.equals(decodeString(0, bridgeStringData[8], 3))) {
					dispatchEvent(decodeString(1, 1, 0));
				} else {
					dispatchEvent(decodeString(1, 0, bridgeStringData[12]));
				}
			} catch (Exception e) {
				// Only a failure ends the host activity here; on success, dismiss above triggers
				// onDismiss, which finishes it.
				activity.finish();
				e.printStackTrace();
			}
		}

		// Decodes an obfuscated string from bridgeStringData.
		private static String decodeString(int lengthKey, int seed, int offset) {
			// Output length is 3 - lengthKey, so event names have two bytes with lengthKey 1 and
			// three with 0. The first byte is 2 * seed + 50, and each next one subtracts
			// bridgeStringData[pos] and adds 8, with pos starting at 13 - offset.
			int pos = 13 - offset;
			int value = 2 * seed + 50;
			byte[] chars = new byte[3 - lengthKey];
			int last = 2 - lengthKey;
			for (int n = 0;; n++) {
				chars[n] = (byte) value;
				if (n == last)
					return new String(chars, 0).intern();
				value = value - bridgeStringData[pos] + 8;
				pos++;
			}
		}

	}

	// Decodes an obfuscated string from stringData.
	private static String decodeString(int offset, int lengthKey, int seed) {
		// Output length is 43 - lengthKey, starting at 119 - seed; each next byte subtracts
		// stringData[pos] and 1, with pos from 511 - offset, so offset 368 starts at index 143 and
		// reads forward.
		int value = 119 - seed;
		int length = 43 - lengthKey;
		int pos = 511 - offset;
		byte[] chars = new byte[length];
		for (int n = 0;;) {
			chars[n++] = (byte) value;
			if (n == length)
				return new String(chars, 0).intern();
			value = value - stringData[pos++] - 1;
		}
	}

	/**
	 * Read by the outer decodeString and also indexed directly for many of its arguments.
	 */
	private static final byte[] stringData = { 63, -22, 15, -50, -16, 6, 9, -23, 2, 5, -52, 20, -3, -12, -5, 10, -7, 0, 77, -74,
			-6, 77, -80, -8, 16, -14, 5, 10, -25, 62, 25, 18, -7, -5, -4, 16, -23, 2, 5, 2, -21, 2, -5, 1, -2, -13, -6,
			-9, 20, -12, 2, 4, 0, -5, -4, 16, -23, 2, 5, 57, -4, -8, 16, -14, 5, 10, -25, 25, -21, 10, -8, -9, 13, -6,
			6, -5, -4, 16, -23, 2, 5, 57, -3, -5, -4, 16, -23, 2, 5, 57, -2, 14, -20, 3, 68, -58, -13, 6, 0, -40, 16,
			-14, 5, 10, -25, 88, -86, 2, 5, -8, 56, 25, 0, 13, 24, -12, -13, 1, 62, -52, -14, 9, -15, 2, 5, 4, 53, -53,
			-17, 2, -9, 3, 13, -14, -2, 18, -20, -2, 1, 13, 4, -17, 11, -2, -46, -1, 2, -4, 81, -88, 14, -5, 2, 3, 68,
			-69, -6, -11, 2, 3, 10, -25, 15, -6, 6, 70, -69, -6, 7, -12, -4, 7, 70, -66, -4, 53, -1, -1, -1, -1, -1,
			-13, 25, -3, -4, -35, 17, -1, -3, -15, -1, -36, 67, -74, -6, 77, -85, 14, -15, -2, 83, -78, -3, 10, -2, 54,
			-46, 77, -70, -14, -1, 2, -4, 81, -80, 11, -1, -19, 2, 12, 0, 67, -88, 14, -2, -4, 6, 68, -84, -2, 18, -18,
			-3, 10, -6, 6, 70, -48, -40, 16, -14, 5, 10, -25, 88, -34, -36, 53, -14, 9, -15, 2, 5, 4, 53, -60, -6, -7,
			14, -10, -7, 69, -52, -3, -18, 10, -7, 0, 63, -41, 12, 3, -19, -14, 9, -15, 2, 5, 4, 53, -60, -6, -7, 14,
			-10, -7, 69, -54, 1, -20, 14, -3, -9, -4, -8, 74, -31, 10, -21, 6, 10, -6, 2, -14, -65, -18, 16, -10, -7,
			78, -49, 2, -9, 3, 13, -14, 81, -79, -2, -6, 83, -71, -10, -7, 6, 9, 53, 0, -1, -46, -1, 2, -4, 81, -80, 11,
			-1, -19, 2, -1, 12, 0, 67, -74, -6, 77, -80, -8, 16, -14, 5, 10, -25, 88, -66, -4, 2, -20, 18, -46, -1, 2,
			-4, 81, -83, 12, -12, 0, -4, -3, 10, -6, 6, 70, -74, -11, 82, -80, 8, -1, 55, 0, -11, 2, 10, -21, -5, -4,
			16, -23, 2, 5, 55, 0, -5, -4, 16, -23, 2, 5, 55, -2, -5, -4, 16, -23, 2, 5, 55, -1, -38, 7, -12, -4, 7, 70,
			-86, 2, 5, -8, 56, 25, -38, -9, 20, -12, 2, 4, 67, -66, -4, -17, -6, 8, 10, 68, -69, -2, -8, 2, -14, 16,
			-14, 12, 0, 67, -74, -6, 77, -80, -8, 16, -14, -8, 12, 10, -25, 88, -66, -4, 67, -14, -1, 2, -4, -2, -1, -4,
			-17, -6, 8, 10, -40, 16, -14, 5, 10, -25, 7, -15, -1, 17, -7, 1, -5, -4, 16, -23, 2, 5, 58, -8, 4, -5, -4,
			16, -23, 2, 5, 58, -8, 3, -8, 4, -2, 10, 2, -20, 18, -8, 3, -13, 1, 62, -52, -14, 9, -15, 2, 5, 4, 53, -53,
			-17, 2, -9, 3, 13, -14, 67, -21, -49, 2, -9, 3, 13, -14, 48, -35, -18, 10, -14, 12, -12, -6 };
}
