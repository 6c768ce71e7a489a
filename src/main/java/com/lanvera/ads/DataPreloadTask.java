/*
 * Runs an ad SDK's integration checks on a background thread and reports the outcome on the main
 * thread. doInBackground calls runChecks, which checks the app id and key, stores them, checks
 * five permissions, a required class, a manifest metadata value and two activities, and collects
 * the advertising id. It then derives and hashes a device id, putting the results in DeviceInfo.
 * Each failure goes through reportError, which tells the listener and adds a numbered line to
 * errorLog. onPostExecute then loads settings on success, calls the callback, and may show
 * errorLog in one alert dialog shared by all tasks.
 */
package com.lanvera.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Create one instance per run, because errorCount and errorLog keep growing and are never reset.
 */
final class DataPreloadTask extends AsyncTask<String, String, Boolean> {
    private final Context context;
    private final Callback<Boolean> callback;
    /**
     * Running number for the lines in errorLog. It is pre-incremented, so the first reported error
     * is numbered 1.
     */
    private int errorCount = 0;
    /**
     * Gathers every reported error as text while the checks run. onPostExecute shows it only if it
     * is non-empty.
     */
    private final StringBuilder errorLog;
    /**
     * Gets each error message at once, before it is added to errorLog.
     */
    private final AdEventDispatcher listener;

    /**
     * Static, so the guard in onPostExecute covers all tasks: a new alert is skipped while one
     * from any task is still showing.
     */
    private static AlertDialog currentDialog;

    public DataPreloadTask(Context context, Callback<Boolean> callback, AdEventDispatcher listener) {
        super();
        this.context = context;
        this.callback = callback;
        this.errorLog = new StringBuilder();
        this.listener = listener;
    }

    /**
     * Runs on the worker thread. passed starts true, is set by the store commit, and later steps
     * only set it to false, so any failed step makes the result false. Each step has its own try
     * block, so one failure does not stop the later checks. More errors can then be added to
     * errorLog in the same run.
     */
    private Boolean runChecks() {
        Boolean passed = true;
        try {
            try {
                int appId = AdConfig.getAppId();
                String apiKey = AdConfig.getApiKey();

                // Any id below 100 is rejected, so 0 and negative ids fail as well. The
                // IllegalArgumentException is caught below and reported as an error, not merely
                // logged.
                if (appId == 0 || appId < 100) {
                    throw new IllegalArgumentException(decode(682, encodedBytes[23], encodedBytes[953]));
                }

                if (apiKey == null || apiKey.isEmpty()) {
                    throw new IllegalArgumentException(decode(1545, encodedBytes[982] + 1, encodedBytes[953]));
                }

                // DeviceInfo gets the id and key only after both checks pass. A rejected id or key
                // therefore never reaches DeviceInfo or the preferences.
                DeviceInfo.setAppId(appId + "");
                DeviceInfo.setApiKey(apiKey);

                // Stores the id and key in private preferences. commit() writes at once and
                // returns whether it succeeded, and that result becomes the outcome of this step.
                SharedPreferences sharedPreferences = context.getSharedPreferences(decode(1187, encodedBytes[132], -encodedBytes[1182]), Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putInt(decode(924, -encodedBytes[762], -encodedBytes[1182]), appId);
                ed.putString(decode(1475, -encodedBytes[677], encodedBytes[56]), apiKey);
                passed = ed.commit();

            } catch (IllegalArgumentException ex) {
                // Only the two checks above throw IllegalArgumentException on purpose. Any other
                // exception goes to the next catch, which logs it with its stack trace but does
                // not add it to errorLog.
                reportError(ex.getMessage());
                passed = false;
            } catch (Exception ex) {
                AdLog.errorWithThrowable(decode(1500, -encodedBytes[57], encodedBytes[953]), ex);
                passed = false;
            }

            // Each of the five permission names is checked on its own. A missing one adds its own
            // error, so three missing permissions give three numbered lines.
            boolean firstGranted = hasPermission(context, decode(887, 65, -encodedBytes[1182]));
            boolean secondGranted = hasPermission(context, decode(400, encodedBytes[64], -encodedBytes[1182]));
            boolean thirdGranted = hasPermission(context, decode(265, encodedBytes[1191] + 1, -encodedBytes[1182]));
            boolean fourthGranted = hasPermission(context, decode(986, encodedBytes[330], -encodedBytes[1182]));
            boolean fifthGranted = hasPermission(context, decode(1061, encodedBytes[330], -encodedBytes[1182]));

            if (!firstGranted) {
                passed = false;
                reportError(decode(299, encodedBytes[115], -encodedBytes[1182]));
            }

            if (!secondGranted) {
                passed = false;
                reportError(decode(438, encodedBytes[38], -encodedBytes[1182]));
            }

            if (!thirdGranted) {
                passed = false;
                reportError(decode(1390, encodedBytes[3], -encodedBytes[1182]));
            }

            if (!fourthGranted) {
                passed = false;
                reportError(decode(796, encodedBytes[14], -encodedBytes[1182]));
            }

            if (!fifthGranted) {
                passed = false;
                reportError(decode(1231, encodedBytes[14], -encodedBytes[1182]));
            }

            try {
                // If this class cannot be loaded, the ClassNotFoundException catch below reports
                // it and fails the run. That also skips the metadata check and the advertising id
                // lookup, which follow inside the same try.
                Class.forName(decode(encodedBytes[736], encodedBytes[404], encodedBytes[82]));
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                Bundle metaData = appInfo.metaData;
                // Reads one manifest metadata entry as text. An empty value or one fixed value
                // counts as not set and fails the run.
                String metaValue = metaData.get(decode(1693, encodedBytes[49], encodedBytes[82])).toString();

                if (metaValue == null || metaValue.equals("") || metaValue.equals(decode(782, 91, encodedBytes[614]))) {
                    reportError(decode(1571, encodedBytes[86], encodedBytes[82]));
                    passed = false;
                }

                String advertisingId = "";
                // Stays TRUE unless Play services reports success, so without an advertising id,
                // tracking counts as limited.
                Boolean limitAdTracking = Boolean.TRUE;

                try {
                    int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

                    // Only SUCCESS stores the advertising id and tracking flag in DeviceInfo. The
                    // other listed statuses assign a marker to the local advertisingId only. Other
                    // status codes leave it empty.
                    switch (playServicesStatus) {
                        case ConnectionResult.SUCCESS: {
                            // Blocking call, allowed here because this runs on the worker thread.
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            advertisingId = adInfo.getId();
                            limitAdTracking = adInfo.isLimitAdTrackingEnabled();

                            DeviceInfo.setAdvertisingId(advertisingId);
                            DeviceInfo.setLimitAdTracking(limitAdTracking);

                            break;
                        }

                        case ConnectionResult.SERVICE_MISSING:
                            advertisingId = decode(782, encodedBytes[33], encodedBytes[481]);
                            break;

                        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                            advertisingId = decode(622, keyOffset >>> 1, encodedBytes[481]);
                            break;

                        case ConnectionResult.SERVICE_DISABLED:
                            advertisingId = decode(204, 76, encodedBytes[481]);
                            break;

                        case ConnectionResult.SERVICE_INVALID:
                            advertisingId = decode(keyOffset | 0x104, encodedBytes[33], encodedBytes[481]);
                            break;

                        default:
                            break;
                    }

                    new StringBuilder().append(decode(705, 75, encodedBytes[56])).append(advertisingId);
                    AdLog.noop();
                    new StringBuilder().append(decode(184, encodedBytes[614], encodedBytes[56])).append(limitAdTracking);
                    AdLog.noop();

                } catch (IOException e) {
                    // Advertising id failures only log warnings. They neither set passed to false
                    // nor add to errorLog, so a device without Play services can still pass.
                    AdLog.warnWithThrowable(decode(966, encodedBytes[267], encodedBytes[777]), e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    AdLog.warnWithThrowable(decode(928, encodedBytes[64], encodedBytes[64] - 5), e);
                } catch (IllegalStateException e) {
                    AdLog.warnWithThrowable(decode(1480, encodedBytes[614], encodedBytes[777]), e);
                } catch (GooglePlayServicesRepairableException e) {
                    AdLog.warnWithThrowable(decode(1354, encodedBytes[15], encodedBytes[15] & 0xf8), e);
                } catch (Exception e) {
                    AdLog.warnWithThrowable(decode(219, encodedBytes[1276], encodedBytes[953]), e);
                }

            } catch (ClassNotFoundException e) {
                // The class check and the PackageManager lookup are the only failures in this
                // block that report an error. Any other exception is logged and fails the run
                // without adding to errorLog.
                reportError(decode(138, encodedBytes[1276], encodedBytes[1276] + 3));
                passed = false;
            } catch (PackageManager.NameNotFoundException e) {
                reportError(decode(555, encodedBytes[1491], encodedBytes[82]));
                passed = false;
            } catch (Exception ex) {
                AdLog.errorWithThrowable(decode(1625, encodedBytes[1091], encodedBytes[953]), ex);
                passed = false;
            }

            // check activities
            if (!DeviceInfo.hasActivity(context, AdActivity.class)) {
                // The same suffix is appended to each missing activity's simple class name, so the
                // two messages differ only by that name.
                reportError(AdActivity.class.getSimpleName() + decode(encodedBytes[26], -encodedBytes[57], -encodedBytes[762]));
                passed = false;
            }

            if (!DeviceInfo.hasActivity(context, BrowserActivity.class)) {
                reportError(BrowserActivity.class.getSimpleName() + decode(encodedBytes[26], -encodedBytes[57], -encodedBytes[762]));
                passed = false;
            }

            // check device id

            if (!verifyDeviceId()) {
                // verifyDeviceId reads and hashes the device id and stores the digests in
                // DeviceInfo. It returns false when no usable id was found or hashing failed.
                reportError(decode(keyOffset & 0x1e0, encodedBytes[953] - 1, -encodedBytes[57]));
                passed = false;
            }

        } catch (Exception ex) {
            // Catches anything the inner blocks did not. It only logs, so passed keeps the value
            // it had when the exception was thrown.
            AdLog.errorWithThrowable(decode(1727, 60, encodedBytes[953]), ex);
        }

        // Never null, so the unboxing in onPostExecute cannot fail on this value.
        return passed;
    }

    /**
     * Varargs so onProgressUpdate can pass its arguments straight through. Only the first string
     * is used.
     */
    private void reportError(String... s) {
        try {
            // A null array, or a first string that is empty, is skipped without notice. An empty
            // array or a null first element throws here, and the catch below records that
            // silently.
            if (s != null && !(s[0].isEmpty())) {
                listener.onIntegrationError(s[0]);
                // keyOffset is 122, so position is 96. The closing decode call then gets a
                // lengthKey of 96 - 5 = 91 and yields 92 - 91 = 1 byte.
                int position = keyOffset & 0x1e0;
                // Each entry is the count, a separator from the table, the message and a one-byte
                // end from the table, in that order.
                this.errorLog.append(new StringBuilder().append(++errorCount)
                        .append(decode(1230, keyOffset & 0x1df, keyOffset >>> 1)).append(s[0])
                        .append(decode(position, position - 5, 109)).toString());
            }

        } catch (Exception e) {
            // A failure here only goes to the silent log and is never passed on, so one bad
            // message does not stop the remaining checks.
            AdLog.silentError(decode(1322, 59, encodedBytes[953]), e);
        }
    }

    /**
     * Tries sources in a fixed order: telephony id, then the reflected static method, then the
     * Wi-Fi MAC if the permission is granted, else the persisted UUID. Each branch records its own
     * marker through DeviceInfo.setDeviceIdSource.
     */
    private String readDeviceId() {
        try {
            // Tried first. The fallbacks below run only when this returns null or an empty string.
            String deviceId = ((TelephonyManager) context.getSystemService(decode(encodedBytes[931], -encodedBytes[762], encodedBytes[43]))).getDeviceId();
            if (deviceId != null && !deviceId.equals("")) {
                DeviceInfo.setDeviceIdSource(decode(1542, encodedBytes[153], encodedBytes[777]));
            } else {
                Class<?> reflectedClass = Class.forName(decode(529, encodedBytes[982] + 1, -encodedBytes[1182]));
                Method reflectedMethod = reflectedClass.getMethod(decode(527, encodedBytes[153] + 1, encodedBytes[251]), String.class);
                // invoke is given the Class object as the receiver, which reflection ignores for a
                // static method. This returns a String, or null if the call itself yields null.
                deviceId = (String) reflectedMethod.invoke(reflectedClass, decode(976, encodedBytes[267], encodedBytes[62]));
                DeviceInfo.setDeviceIdSource(decode(1722, -encodedBytes[677], encodedBytes[481]));

                if (deviceId == null || deviceId.equals("")) {
                    // Checks the permission against the package name from DeviceInfo, not against
                    // the calling context as hasPermission does.
                    int permissionResult = context.getPackageManager().checkPermission(decode(1026, encodedBytes[1191], -encodedBytes[1182]), DeviceInfo.getPackageName(context));

                    if (PackageManager.PERMISSION_GRANTED == permissionResult) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(decode(1539, encodedBytes[153], encodedBytes[14]));
                        System.out.println(decode(396, -encodedBytes[762], encodedBytes[1376]) + wifiManager.isWifiEnabled());

                        // The MAC address becomes the id only when the permission above is
                        // granted. Otherwise DeviceUuid supplies a stored or newly made UUID.
                        deviceId = wifiManager.getConnectionInfo().getMacAddress();
                        DeviceInfo.setDeviceIdSource(decode(913, -encodedBytes[108], encodedBytes[1376]));
                    } else {
                        DeviceUuid uuidController = new DeviceUuid(context);
                        deviceId = uuidController.getUuid().toString();
                        DeviceInfo.setDeviceIdSource(decode(encodedBytes[0] - 1, encodedBytes[153], -encodedBytes[951]));
                    }
                }
            }

            return deviceId;

        } catch (Exception e) {
            e.printStackTrace();
            // verifyDeviceId decodes the marker with the same arguments, so it can tell this
            // failure apart from a real id.
            return decode(376, -encodedBytes[173], encodedBytes[115]);
        }
    }

    /**
     * Returns true only after both digests are stored in DeviceInfo. Any failure returns false and
     * adds no error itself; runChecks does the reporting.
     */
    private boolean verifyDeviceId() {
        try {
            String deviceId = readDeviceId();

            // Null, empty, or the failure marker from readDeviceId all mean no device id. Each is
            // logged once and fails the check.
            if (deviceId == null || deviceId.equals("") || deviceId.equals(decode(376, -encodedBytes[173], encodedBytes[115]))) {
                AdLog.info(decode(654, encodedBytes[75], -encodedBytes[57]));
                return false;
            }

            MessageDigest firstDigest = MessageDigest.getInstance(decode(652, encodedBytes[153] + 1, encodedBytes[736]));
            // Each digest is fed the same input: the default-charset bytes of the id, limited to
            // the id's character count.
            firstDigest.update(deviceId.getBytes(), 0, deviceId.length());

            // BigInteger's signum of 1 treats the digest bytes as a non-negative magnitude, so a
            // high first bit does not make the formatted value negative.
            String formatted = String.format(decode(920, -encodedBytes[762], encodedBytes[6]), new BigInteger(1, firstDigest.digest()));
            DeviceInfo.setDeviceIdDigest(formatted);

            MessageDigest secondDigest = MessageDigest.getInstance(decode(1689, -encodedBytes[762], encodedBytes[481]));
            secondDigest.update(deviceId.getBytes(), 0, deviceId.length());

            BigInteger secondSum = new BigInteger(1, secondDigest.digest());
            // Base-16 text with no padding, so a digest whose leading bytes are zero gives a
            // shorter string. For example, a first byte of 0x00 drops two hex digits.
            String hexString = secondSum.toString(16);

            DeviceInfo.setDeviceIdHexDigest(hexString);

            return true;

        } catch (NoSuchAlgorithmException ne) {
            // A missing algorithm is logged with its message. Other exceptions are logged twice:
            // once with the throwable and once with the same text alone.
            AdLog.error(decode(1101, encodedBytes[777], encodedBytes[953]) + ne.getMessage());
            return false;
        } catch (Exception e) {
            AdLog.errorWithThrowable(decode(keyOffset | 0x400, encodedBytes[132], encodedBytes[777]), e);
            AdLog.error(decode(1101, encodedBytes[777], encodedBytes[953]));
            return false;
        }
    }

    /**
     * True only when the permission is granted to the caller or to this app. A denied permission
     * or an exception gives false, and the exception is logged silently with the permission name
     * as its message.
     */
    static boolean hasPermission(Context context, String permission) {
        try {
            int res = context.checkCallingOrSelfPermission(permission);
            if (res == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

        } catch (Exception e) {
            AdLog.silentError(permission, e);
            return false;
        }

        return false;
    }

    /**
     * Runs on the main thread and sends published strings to reportError, so they join errorLog
     * and reach the listener like errors from runChecks.
     */
    @Override
    protected final void onProgressUpdate(String... s) {
        reportError(s);
    }

    /**
     * Runs on the main thread after runChecks. Settings load only when the checks passed, but the
     * callback runs in both cases.
     */
    @Override
    protected final void onPostExecute(Boolean b) {
        try {
            if (b) {
                new SettingsLoader(context);
                SettingsLoader.loadSettings(context);
            }

            // report status
            if (callback != null) {
                // A null callback is allowed and skipped. The dialog logic below still runs.
                callback.onResult(b);
            }

            // show integrity alert
            if (AdConfig.isShowErrorDialog() && errorLog.length() > 0) {
                // Only one alert shows at a time. While another is on screen, this run's errorLog
                // is not shown.
                if (currentDialog != null && currentDialog.isShowing()) {
                    decode(1159, encodedBytes[75], encodedBytes[953]);
                    AdLog.noop();
                } else {
                    String message = errorLog.toString();
                    AlertDialog resultDialog;
                    // An AlertDialog needs an Activity's window. Any other Context only logs a
                    // warning and records no dialog.
                    if (context instanceof Activity) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
                        dialogBuilder.setTitle(decode(721, encodedBytes[75], encodedBytes[56]));
                        dialogBuilder.setMessage(message);
                        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveButton(decode(779, encodedBytes[153], encodedBytes[404]), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                        // The dismiss listener that clears currentDialog is set only above
                        // JELLY_BEAN. On older versions currentDialog stays set, but isShowing()
                        // turns false after dismissal, so the guard above still lets a new alert
                        // show.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    currentDialog = null;
                                }
                            });
                        }

                        resultDialog = dialogBuilder.show();
                    } else {
                        resultDialog = null;
                        AdLog.warn(decode(1200, keyOffset >>> 1, encodedBytes[56]));
                    }

                    // Holds the shown dialog, or null when none could be shown, for the check at
                    // the start of this block in later tasks.
                    currentDialog = resultDialog;
                }
            }

        } catch (Exception e) {
            AdLog.silentError(decode(749, keyOffset >>> 1, encodedBytes[953]), e);
        }
    }

    /**
     * The task's arguments are ignored; all input comes from the context, AdConfig and the device.
     */
    @Override
    protected final Boolean doInBackground(String... strings) {
        return runChecks();
    }

    // Decodes a string from the encoded table: each byte is derived from the previous one and the next table entry.
    private static String decode(int index, int lengthKey, int valueKey) {
        // The caller must keep every index it passes inside the table. A read beyond either end
        // throws ArrayIndexOutOfBoundsException.
        byte[] data = encodedBytes;
        // lengthKey must be below 92: for example, 80 gives 12 bytes. A value of 92 gives an empty
        // array, and indexing it throws.
        int count = 92 - lengthKey;
        int value = 119 - valueKey;
        // Because of this offset and the increment before each read, output byte k (k ≥ 1) uses
        // entry index + 4 + k. Byte 0 comes from valueKey alone.
        index += 4;
        byte[] out = new byte[count];
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == count - 1) {
                // The two-argument String constructor uses 0 as the high byte of each char, so
                // every byte maps to a char from 0 to 255. intern() returns one shared instance
                // for equal results.
                return new String(out, 0).intern();
            }
            pos++;
            index++;
            // Each byte depends on the byte before it, so changing one table entry changes every
            // later character of each string that reads it.
            value = value - data[index] - 1;
        }
    }

    /**
     * Read only by decode. Callers compute their positions from fixed numbers, from entries of
     * this table and from keyOffset, so inserting or removing entries moves every string.
     */
    private static final byte[] encodedBytes = {94, -107, -32, 6, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 55, 11, -81, 3,
            6, 3, -19, 13, 68, -66, -4, -1, 67, -74, -12, 83, -74, -6, 77, -46, -21, -14, 4, 2, 0, -15, -2, 69, 7, -8,
            0, 8, -13, 1, 62, -58, -9, -1, 7, -6, 6, 54, -52, -14, 9, -15, 2, 5, 4, 53, -58, -7, -7, 68, -54, -13, 1,
            -1, -3, 0, 63, -26, -41, -1, 7, -6, 6, 20, -29, 10, -25, 37, -19, -14, -5, 12, 5, -3, -15, 29, -32, 10, -4,
            -1, 11, 4, -31, -14, 77, -79, -2, -6, 83, -84, -2, 18, -18, -3, 83, -52, 14, -8, 30, 11, -83, 12, -13, -5,
            11, -10, 12, 0, 67, -74, -6, 7, -10, 78, -79, -2, -6, 83, -71, -10, -7, 6, 9, 53, -41, -1, 7, -6, 6, 68,
            -81, 3, 10, -25, 88, -84, 13, -14, -5, 12, 5, -3, -15, 82, -79, -2, -6, 83, -66, -4, -1, -2, 0, 67, -85, 4,
            78, -85, 11, -2, -11, 82, -81, -3, 2, 4, 4, 1, -18, 69, -36, 67, -80, -2, -5, 83, -80, -7, 0, 83, -70, -10,
            12, -2, -11, 6, 0, 67, -27, 25, 13, -14, -5, 12, 5, -3, -27, 26, -6, -11, 17, -2, -11, 6, 0, -52, 20, -3,
            -12, -5, 10, -7, 0, 77, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -71, 0, -16, 16, -6, -2,
            -6, 6, 70, -66, -4, -19, 16, -14, -3, 10, -11, 13, -14, 81, -74, 4, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14,
            4, 3, -11, -1, 9, -7, 0, 63, -37, 12, 3, -4, -28, 14, 7, -8, 0, 8, -27, 11, -2, 18, -20, 14, -14, 9, -15, 2,
            5, 4, 53, -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -28, -6, -7, 14, -14, 3, 8, -16, 51, -81, 10, -14, 4,
            3, -11, -1, 9, -7, 0, 77, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 55, 11, -81, 3, 6, 3, -19, 13, 68,
            -66, -4, -1, 67, -74, -12, 83, -74, -6, 77, -46, -21, -14, 4, 2, 0, -15, -2, 69, -6, -9, 20, -12, 2, 4, 13,
            -14, -5, 12, 5, -3, -27, 21, -6, -9, 20, -12, 2, 4, 13, 2, -4, 40, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14,
            4, 3, -11, -1, 9, -7, 0, 63, -20, -3, -1, -3, -15, -1, -13, 16, 8, -16, -4, 7, -4, 6, -21, 11, -2, 18, -20,
            14, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -20, -3, -1, -3, -15, -1, -13, 16,
            8, -16, -4, 7, -4, 6, -21, 11, -2, 18, -20, 14, 36, -81, 10, -14, 4, 3, -11, -1, 9, -7, 0, 77, -74, -11, 82,
            -83, 12, -13, -5, 11, -10, 12, 0, 55, 11, -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 67, -74, -12, 83, -74, -6,
            77, -46, -21, -14, 4, 2, 0, -15, -2, 69, 1, -16, -14, 9, -15, 2, 5, 4, 53, -66, -5, 68, -38, -39, 5, -2, 14,
            -9, 28, -35, 2, -2, 10, -14, -3, 10, 3, -15, -13, 1, 62, -58, -9, -1, 7, -6, 6, 54, -52, -14, 9, -15, 2, 5,
            4, 53, -58, -7, -7, 68, -73, 16, -14, -2, 9, -7, 0, 77, -74, -11, 82, -79, -2, -6, 83, -66, -4, -1, -2, 0,
            67, -74, -6, 77, -46, -21, -14, 4, 2, 0, -15, -2, 71, 11, -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 53, 13,
            -14, -5, 12, 5, -3, -27, 8, 16, -14, -2, 9, -7, 0, -18, 9, 4, 11, 2, -20, 14, -27, 12, 12, -13, -5, 11, -10,
            12, 0, 8, 14, -31, -14, 77, -79, -2, -6, 83, -72, 1, -16, 83, -69, -2, -18, 12, 5, -3, 68, -86, 6, 4, -9,
            -5, 15, 68, -74, 4, 53, -42, -7, 14, -14, 12, 0, 67, -66, -16, -1, 6, 4, 67, -74, -11, 82, -74, -6, -9, 20,
            -12, 2, 4, -36, -19, 16, -14, -3, 10, -11, 5, 7, -10, -7, 83, -74, 4, 41, 25, -41, -10, 1, -6, 1, 10, 71,
            -52, 14, -8, 42, -74, -6, -7, 14, -3, -12, 16, -20, 10, -7, 0, 77, -74, -11, -1, -3, 15, -46, -1, 2, -4, 81,
            -80, 0, 77, -87, 20, -12, 2, 4, 2, -20, 14, 68, -80, 0, 29, -32, -5, -2, 46, -52, 18, 1, -19, 0, 14, -29, 9,
            -25, 13, -14, -5, 12, 5, -3, -27, 17, 3, -11, -1, 9, -6, 6, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3,
            -11, -1, 9, -7, 0, 63, -42, 4, 8, -12, 14, -27, 25, -20, 3, 14, -14, 3, 12, -12, -20, 11, -2, 4, -4, 16, -7,
            1, 36, -81, 10, -14, 4, 3, -11, -1, 9, -7, 0, 77, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 55, 11,
            -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 67, -74, -12, 83, -74, -6, 77, -46, -21, -14, 4, 2, 0, -15, -2, 69,
            -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -28, -6, -7, 14, -14, 3, 8, -16, 13, 2,
            -4, -23, 17, 11, -3, -12, -4, 0, -71, -16, -1, 38, -28, -41, -1, 7, -6, 6, 20, -29, 10, -25, 37, -19, -14,
            -5, 12, 5, -3, -15, 36, -34, -6, 50, -54, 20, -9, -4, 10, -2, -11, 6, 31, -52, 20, -3, -12, -5, 10, -7, 0,
            -7, 9, -52, 20, -3, -12, -5, 10, -7, 0, 2, 64, -70, 13, -14, 8, 7, -12, -3, -2, -14, 9, -15, 2, 5, 4, 53,
            -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -42, 4, 8, -12, 14, -27, 25, -20, 3, 14, -14, 3, 12, -12, -20,
            11, -2, 4, -4, 16, -7, 1, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -20, -3, -1,
            -3, -15, -1, -13, 7, 13, 2, -4, -23, 11, -2, 18, -20, 14, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3, -11,
            -1, 9, -7, 0, 63, -20, -3, -1, -3, -15, -1, -13, 27, -13, 13, -18, -2, 13, -27, 18, -4, 11, 1, -20, 10, -7,
            0, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, 12, 0, 67, -88, 14, -2, -4, 6, 68, -68, -13, 0, -9, 16, -14, -3,
            10, -6, 6, 70, -69, -2, -16, 18, -9, -4, -8, 82, -85, 4, 78, -78, 8, 46, 6, -37, 7, -5, 72, -78, 8, 46, 20,
            -70, -14, -1, 2, -4, -46, -1, 2, -4, 81, -69, -6, 7, -12, -4, 7, 70, -66, -12, -7, 12, 3, -4, -22, 88, -84,
            10, -8, -9, 13, -6, 6, 56, -16, 16, -3, -16, -1, 16, -6, -2, -16, 18, -9, -4, -8, -35, -18, 10, -14, 12,
            -12, -6, 88, -83, 12, -2, 0, -14, 12, -10, 10, -3, 68, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 53,
            25, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -20, -3, -1, -3, -15, -1, -13, 27,
            -13, 13, -18, -2, 13, -27, 18, -4, 11, 1, -20, 10, -7, 0, 45, -81, 10, -14, 4, 3, -11, -1, 9, -7, 0, 77,
            -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 55, 11, -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 67, -74,
            -12, 83, -74, -6, 77, -46, -21, -14, 4, 2, 0, -15, -2, 69, -46, -1, 2, -4, 81, -80, 0, 77, -87, 20, -12, 2,
            4, 2, -20, 14, 68, -81, -6, 18, -11, 2, -11, 10, 23, -35, 2, 7, -12, 12, -15, -1, -41, -1, 7, -6, 6, 20,
            -29, 10, -25, 37, -19, -14, -5, 12, 5, -3, -15, 32, -20, -12, 14, -9, -10, 16, -2, -11, 6, 31, -52, 20, -3,
            -12, -5, 10, -7, 0, -14, 9, -15, 2, 5, 4, 53, -67, 10, -14, 4, 3, -11, -1, 9, -7, 0, 63, -37, 12, 3, -4,
            -28, 14, 7, -8, 0, 8, -27, 11, -2, 18, -20, 14, 36, -81, 10, -14, 4, 3, -11, -1, 9, -7, 0, 77, -74, -11, 82,
            -83, 12, -13, -5, 11, -10, 12, 0, 55, 11, -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 67, -74, -12, 83, -74, -6,
            77, -46, -21, -14, 4, 2, 0, -15, -2, 69, -16, 6, -3, 5, -21, -36, -1, 6, -3, 5, -12, 24, -34, 18, -20, 14,
            31, -52, 20, -3, -12, -5, 10, -7, 0, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2,
            -4, 6, 68, -87, 20, -12, 2, 4, 2, -20, 10, -6, 6, 70, -69, -2, -16, 18, -9, -4, -8, 56, 13, 2, -4, -5, 7,
            -5, -42, -7, 14, -14, 12, 0, 67, -34, -16, 6, 40, -44, -27, -21, 88, -74, -11, 82, -74, -6, -9, 20, -12, 2,
            4, 53, -13, 1, 62, -58, -9, -1, 7, -6, 6, 54, -52, -14, 9, -15, 2, 5, 4, 53, -58, -7, -7, 68, -73, 16, -14,
            -2, 9, -7, 0, 77, -74, -11, 82, -74, -6, -9, 20, -12, 2, 4, 55, 11, -81, 3, 6, 3, -19, 13, 68, -68, -6, 2,
            1, -9, -52, 20, -3, -12, -5, 10, -7, 0, 77, -80, 11, -1, -19, 2, 12, 0, 67, -88, 14, -2, -4, 6, 68, -68, -6,
            2, 1, -9, 1, -6, 6, 70, -40, -41, -1, 7, -6, 6, 68, -81, 3, 10, -25, 88, -84, 13, -14, -5, 12, 5, -3, -15,
            82, -74, -6, -7, 14, -3, -12, 16, -20, 10, -7, 0, 10, 6, 19, -5, -13, 1, 62, -58, -9, -1, 7, -6, 6, 54, -52,
            -14, 9, -15, 2, 5, 4, 53, -58, -7, -7, 68, -73, 16, -14, -2, 9, -7, 0, 13, -14, 8, 7, -12, -46, -1, 2, -4,
            81, -88, 14, -2, -4, 6, 68, -87, 20, -12, 2, 4, 2, -20, 10, -6, 6, 70, -69, -2, -16, 18, -9, -4, -8, 56, 25};

    /**
     * Not final, and several decode calls derive indexes and keys from it (for example >>> 1 gives
     * 61 and & 0x1e0 gives 96). Changing it changes those strings.
     */
    private static int keyOffset = 122;

    /**
     * Gives a stable per-install UUID: it reuses the stored value or derives one once and stores
     * it.
     */
    private static class DeviceUuid {
        /**
         * Instance field, so a new instance is always null here and takes the path that reads the
         * preferences.
         */
        protected UUID deviceUuid;

        private static final byte[] encodedBytes = {44, -52, -101, 125, -11, 12, -12, 5, 8, 7, 7, -8, 7};
        private static int keySeed = 227;

        /**
         * Loads or creates the UUID at construction, so getUuid() is ready as soon as the
         * constructor returns.
         */
        public DeviceUuid(Context context) {
            if (deviceUuid == null) {
                // Locks on the class, so constructors on different threads run the read-then-write
                // of the stored value one at a time.
                synchronized (DeviceUuid.class) {
                    if (deviceUuid == null) {
                        final String storedUuid, androidId, deviceId;
                        final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);

                        storedUuid = prefs.getString("device_id", null);

                        // A stored value wins, so the id stays the same after the first run even
                        // if its sources change.
                        if (storedUuid != null) {
                            deviceUuid = UUID.fromString(storedUuid);

                        } else {
                            // This decode ignores its last two arguments. With index -1 it reads
                            // entries 4 through 12, the last of the 13 entries.
                            androidId = Settings.Secure.getString(context.getContentResolver(), decode(-1, 0, 0).intern());
                            try {
                                // name-based UUIDs always give the same UUID for the same input
                                // bytes. All values except one fixed id come straight from the
                                // Android id.
                                if (!"9774d56d682e549c".equals(androidId)) {
                                    deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                } else {
                                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    // A random UUID is the last resort. It is stable only because
                                    // the line below stores it.
                                    deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                                }
                            } catch (UnsupportedEncodingException e) {
                                // Passed on unchecked, and readDeviceId catches it, which makes
                                // the device id fail.
                                throw new RuntimeException(e);
                            }

                            // commit() writes synchronously. Its boolean result is ignored, so a
                            // failed write only means the value is derived again next time.
                            prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                        }
                    }
                }
                return;
            }

            return;
        }

        /**
         * Null only if the constructor threw, and in that case no instance exists to call this on.
         */
        public final UUID getUuid() {
            return deviceUuid;
        }

        // Decodes a ten-character string from the encoded table.
        private static String decode(int index, int ignoredFirst, int ignoredSecond) {
            byte[] data = encodedBytes;
            // Always 10 bytes, whatever arguments are given.
            byte[] out = new byte[10];
            int value = 97;
            // Each step increments index before reading, so for an input index i, byte k (k ≥ 1)
            // comes from entry i + 4 + k.
            index += 4;
            int pos = -1;
            while (true) {
                pos++;
                out[pos] = (byte) value;
                index++;
                if (pos == 9) {
                    return new String(out, 0);
                }
                // Each byte is the previous byte minus the table entry plus 2, so every character
                // depends on all earlier entries read.
                value = value - data[index] + 2;
            }
        }
    }
}
