/*
 * Gathers identifiers, screen, memory, traffic, battery, network, Wi-Fi and location details into
 * JSON extras that the caller passes in. The identifiers, the country code and the screen object
 * are looked up once and kept in static fields, so later calls return the kept values. Battery
 * data reaches this class only through updateBatteryInfo and is later merged out by
 * putBatteryInfo, with both locking UrlUtils.class. Every key and system-service name is read back
 * by decodeString from one packed table that the static initializer loads when the class is first
 * used. Most put methods catch their own failures and log them, leaving extras partly filled.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralatec.traceback.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device, memory, network and location information into JSON objects.
 */
public final class DeviceInfo {


    /**
     * Returns the unique android ID
     * @param context The application context
     * @return the stored android id
     */
    public static String getAndroidId(Context context) {
        // The lookup and the check are not synchronized, so two threads can both query on first
        // use; both store the same kind of value.
        if (DeviceInfo.androidId == null) {
            DeviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(), decodeString('\0', 0, 10).intern());

            // An empty or null ID is replaced by a fixed 7-character decoded value, which is
            // cached like a real ID.
            if (TextUtils.isEmpty(DeviceInfo.androidId)) {
                LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\u8230', 28, 25).intern());
                DeviceInfo.androidId = decodeString('\0', 53, 7).intern();
            }
        }
        return DeviceInfo.androidId;
    }

    /**
     * Return Advertising ID.
     * @param context - Application context.
     * @return ID.
     */
    public static String getAdvertisingId(Context context) {
        // Exceptions and Errors both fall through to getFallbackId. A null result is stored as "",
        // so a failed lookup is cached and never retried, and the return line turns that "" back
        // into null.
        if (DeviceInfo.advertisingId == null) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                DeviceInfo.advertisingId = adInfo.getId();
            } catch (Error e) {
                DeviceInfo.advertisingId = getFallbackId(context, e);
            } catch (Exception e) {
                DeviceInfo.advertisingId = getFallbackId(context, e);
            }

            if (DeviceInfo.advertisingId == null) {
                DeviceInfo.advertisingId = "";
            }
        }

        return TextUtils.isEmpty(DeviceInfo.advertisingId) ? null : DeviceInfo.advertisingId;
    }

    /**
     * Prefers the advertising ID. When that is null, because the lookup failed or gave an empty
     * value, the Android ID is used instead, and that is never null.
     */
    public static String getUniqueId(Context context) {
        String id = getAdvertisingId(context);
        return (id == null) ? getAndroidId(context) : id;
    }

    /**
     * Logs a warning, then asks FallbackIdProvider. If that also throws, the debug log gets the
     * first Throwable e rather than ex, and the caller receives null.
     */
    private static String getFallbackId(Context context, Throwable e) {
        LogUtils.LogWarning(decodeString('\0', 10, 18).intern(), decodeString('\0', 60, 56).intern());
        try {
            return FallbackIdProvider.getInstance(context).getId();
        } catch (Exception ex) {
            LogUtils.LogWarning(decodeString('\0', 10, 18).intern(), decodeString('\u9cb1', 116, 58).intern());
            if (LogUtils.logDebug) {
                Log.w(decodeString('\0', 10, 18).intern(), e);
            }

            return null;
        }
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Puts the shared screenDefaults object itself into extras, so a later putScreenMetrics call
     * changes the width and height that these extras hold.
     */
    public static void putScreenDefaults(JSONObject extras) {
        try {
            extras.put(decodeString('\uf915', 174, 4).intern(), getScreenDefaults());
        } catch (JSONException ignored) {}
    }

    /**
     * Created once with both entries at -1. They stay -1 until putScreenMetrics has measured an
     * activity.
     */
    private synchronized static JSONObject getScreenDefaults() {
        if (screenDefaults == null) {
            screenDefaults = new JSONObject();
            try {
                screenDefaults.put(decodeString('\uf521', 178, 1).intern(), -1);
                screenDefaults.put(decodeString('\0', 179, 1).intern(), -1);
            } catch (JSONException ignored) {

            }
        }
        return screenDefaults;
    }

    /**
     * Both this method and getScreenDefaults are static synchronized, so they lock the same class
     * monitor when they fill the shared object. A null activity leaves the -1 defaults in place.
     */
    public synchronized static void putScreenMetrics(Activity activity)
    {
        try {
            if (activity != null)
            {
                JSONObject screenSize = getScreenDefaults();
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenSize.put(decodeString('\uf521', 178, 1).intern(), dm.widthPixels);
                screenSize.put(decodeString('\0', 179, 1).intern(), dm.heightPixels);
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\0', 180, 25).intern(), e);
        }
    }

    public static void putLastKnownLocation(Context context, JSONObject extras) {

        try {
            LocationManager lm = (LocationManager) context.getSystemService(decodeString('\0', 205, 8).intern());

            // only read the location when the permission is granted
            if (AppEnvironment.hasPermission(context, decodeString('\0', 213, 39).intern())) {
                Location location = lm.getLastKnownLocation(decodeString('\u773e', 252, 7).intern());
                if (location != null) {
                    String key = decodeString('\0', 259, 4).intern();
                    String separator = decodeString('\0', 294, 1).intern();
                    // Six readings joined by five separators in a fixed order: latitude,
                    // longitude, accuracy, altitude, speed, bearing. Anything that reads the value
                    // depends on this order.
                    String value = String.valueOf(location.getLatitude()) + separator
                            + String.valueOf(location.getLongitude()) + separator
                            + String.valueOf(location.getAccuracy()) + separator
                            + String.valueOf(location.getAltitude()) + separator
                            + String.valueOf(location.getSpeed()) + separator
                            + String.valueOf(location.getBearing());
                    extras.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\ua9a3', 263, 31).intern() + e.getLocalizedMessage());
        }
    }

    public static void putMemoryInfo(Context context, JSONObject extras) {
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(decodeString('\0', 295, 8).intern());
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            // Dividing by 1048576 (2^20) turns bytes into whole MiB, rounding down; for example,
            // 3,221,225,472 bytes becomes 3072.
            extras.put(decodeString('\ud4fe', 303, 4).intern(),          memInfo.availMem/1048576L);
            extras.put(decodeString('\0', 307, 4).intern(),      memInfo.threshold/1048576L);
            // The low-memory flag is written only when it is true, so an absent key means false.
            if (memInfo.lowMemory) {
                extras.put(decodeString('\u6888', 311, 4).intern(),        memInfo.lowMemory);
            }

            // totalMem exists only from API 16 (Jelly Bean), so older devices get no total.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                extras.put(decodeString('\u628a', 315, 4).intern(),        memInfo.totalMem/1048576L);
            }

        } catch (Throwable e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\u87dd', 319, 28).intern() + e.getLocalizedMessage());
        }
    }

    public static void putTrafficStats(JSONObject extras) {
        try {
            long rxCurrentBytes = TrafficStats.getTotalRxBytes();
            long rxCurrentTimeMillis = System.currentTimeMillis();
            long rxNewTimeMillis = System.currentTimeMillis();
            // Returns before writing anything if the device cannot count traffic.
            if (rxCurrentBytes == TrafficStats.UNSUPPORTED) {
                return;
            }
            long rxNewBytes = TrafficStats.getTotalRxBytes();
            // Rate is the byte difference times 1000 over the millisecond difference; for example,
            // 5000 bytes over 250 ms gives 20000 per second.
            int rxNewBytesPerSec = Math.round((rxNewBytes - rxCurrentBytes) * (1000.0F / (rxNewTimeMillis - rxCurrentTimeMillis)));
            extras.put(decodeString('\u23e4', 347, 4).intern(), rxNewBytesPerSec);
            extras.put(decodeString('\u0098', 351, 4).intern(), rxNewBytes);
        } catch (Throwable e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\0', 355, 35).intern(), e);
        }
    }

    public static void putBatteryInfo(JSONObject extras) {
        // Locks the same monitor as updateBatteryInfo, so the merge never sees a half-replaced
        // object; nothing is added until a battery intent has arrived.
        synchronized (UrlUtils.class) {
            if (batteryInfo != null) JsonUtils.mergeJson(extras, batteryInfo);
        }
    }

    public static void putNetworkInfo(Context context, JSONObject extras, boolean includeSimDetails) {
        TelephonyManager telephonyManager;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString('\ufeb0', 390, 12).intern());
            telephonyManager = (TelephonyManager) context.getSystemService(decodeString('\u3bc9', 402, 5).intern());
            // Only the mobile network is inspected. Its state is always recorded when it exists,
            // while the type, operator and country details follow only while it is CONNECTED.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                extras.put(decodeString('\0', 407, 4).intern(), networkInfo.getState());
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                    extras.put(decodeString('\u68e9', 411, 5).intern(), networkInfo.getType());
                    extras.put(decodeString('\0', 416, 4).intern(), networkInfo.getTypeName());
                    extras.put(decodeString('\0', 420, 5).intern(), networkInfo.getSubtype());
                    extras.put(decodeString('\uf22b', 425, 4).intern(), networkInfo.getSubtypeName());
                    extras.put(decodeString('\0', 429, 4).intern(), telephonyManager.getNetworkOperator());
                    extras.put(decodeString('\0', 433, 4).intern(), telephonyManager.getNetworkOperatorName());
                    extras.put(decodeString('\0', 437, 4).intern(), telephonyManager.getNetworkCountryIso());

                    // SIM operator details are added only when the caller asks for them.
                    if (includeSimDetails) {
                        extras.put(decodeString('\udaf8', 441, 4).intern(), telephonyManager.getSimOperator());
                        extras.put(decodeString('\0', 445, 4).intern(), telephonyManager.getSimOperatorName());
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\0', 494, 33).intern(), e);
            // The early return skips the cell-location block; that block can use telephonyManager
            // only because reaching it means the lookup above succeeded.
            return;
        }

        try {
            // The second permission is the same one putLastKnownLocation checks; either permission
            // is enough.
            if (AppEnvironment.hasPermission(context, decodeString('\udc7d', 449, 41).intern())
                    || AppEnvironment.hasPermission(context, decodeString('\0', 213, 39).intern())) {
                extras.put(decodeString('\u7998', 490, 4).intern(), telephonyManager.getCellLocation());
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\0', 494, 33).intern(), e);
        }
    }

    public static void putWifiInfo(Context context, JSONObject extras) {
        try {
            // Without the permission nothing is written and the method returns at once.
            if (!AppEnvironment.hasPermission(context, decodeString('\ua818', 527, 36).intern())) {
                return;
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(decodeString('\u3ac7', 563, 4).intern());
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            extras.put(decodeString('\uaa8a', 567, 4).intern(), wifiInfo.getSupplicantState());
            // The supplicant state is always recorded. Signal strength and link speed follow only
            // once the connection has completed.
            if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                return;
            }

            extras.put(decodeString('\u658c', 571, 4).intern(), wifiInfo.getRssi());
            extras.put(decodeString('\0', 575, 4).intern(), wifiInfo.getLinkSpeed());
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\0', 579, 31).intern(), e);
        }
    }

    public static void updateBatteryInfo(Intent intent) {
        synchronized (UrlUtils.class) {
            // A new object replaces the old one before it is filled, so a failure part way leaves
            // only the entries that were already put.
            batteryInfo = new JSONObject();
            try {
                batteryInfo.put(decodeString('\0', 610, 4).intern(),  intent.getIntExtra(decodeString('\u6a78', 614, 7).intern(), -1));
                int level = intent.getIntExtra(decodeString('\ufa37', 621, 5).intern(), -1);
                int scale = intent.getIntExtra(decodeString('\u5b80', 626, 5).intern(), -1);
                // Percentage is level × 100 / scale, rounded; for example, level 37 and scale 50
                // give 74. A missing extra falls back to -1.
                batteryInfo.put(decodeString('\0', 631, 4).intern(), Math.round(level * 100.0f / scale));
            } catch (Exception e) {
                LogUtils.LogDebug(decodeString('\0', 10, 18).intern(), decodeString('\u53a0', 635, 37).intern() + e.getLocalizedMessage());
            }
        }
    }



    /**
     * Locale first, then a geocoded guess from the newest known location. An empty result resets
     * the field to null so that the next call tries again, and this call returns "".
     */
    public static synchronized String getCountryCode(Context context) {
        if (countryCode == null) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = getCountryFromLocation(context, getBestLastLocation(context));
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = null;
                LogUtils.LogWarning(decodeString('\0', 10, 18).intern(), decodeString('\u9e74', 672, 24).intern());
                return "";
            }

        }
        return countryCode;
    }

    private static String getCountryFromLocation(Context context, Location location) {
        if (location == null) {

            return null;
        }
        String resultCountry = null;
        Geocoder geocoder = new Geocoder(context);
        try {
            // Asks for at most one address and uses only the country code of the first one.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !(addresses.size() <= 0)) resultCountry = addresses.get(0).getCountryCode();
        } catch (IOException e) {
            LogUtils.LogError(decodeString('\0', 10, 18).intern(), decodeString('\0', 696, 51).intern(), e);
        }
        return resultCountry;
    }

    /**
     * Keeps the fix with the latest timestamp across all providers. Providers without a fix are
     * skipped, and any exception makes the result null.
     */
    private static Location getBestLastLocation(Context context) {
        Location lastLocation = null;
        try {

            Iterator<String> providerIterator;
            List<String> providers;
            LocationManager lm = (LocationManager) context.getSystemService(decodeString('\0', 205, 8).intern());
            providers = lm.getAllProviders();
            providerIterator = providers.iterator();
            while (providerIterator.hasNext()) {
                Location providerLastLocation = lm.getLastKnownLocation(providerIterator.next());
                if (providerLastLocation == null) continue;
                if (lastLocation == null || lastLocation.getTime() < providerLastLocation.getTime()) {
                    lastLocation = providerLastLocation;
                }
            }
            return lastLocation;
        } catch (Exception e) {
        }
        return null;
    }

    // Battery information, filled from a broadcast intent.
    private static JSONObject batteryInfo = null;
    /**
     * Empty here means the lookup already ran and gave nothing; null means it has not run yet.
     */
    private static String advertisingId = null;
    private static String androidId = null;


    private static char[] decodeTable;
    private static long xorKey;

    private static String countryCode = null;
    private static JSONObject screenDefaults = null;

    static {
        // Runs when the class is first used; a failure there makes loading the class fail, so
        // every later use of DeviceInfo fails too.
        initDecodeTable();
    }

    // Decodes a string stored in the packed character table.
    private static String decodeString(char key, int offset, int length) {
        char[] result = new char[length];

        for (int i = 0; i < length; ++i) {
            // Character i is the table entry XOR the low 16 bits of i × xorKey XOR key. At i = 0
            // the middle term is 0, so the first character is table[offset] ^ key. offset + length
            // must stay within the 747 entries; the last call, 696 + 51, ends exactly at 747.
            result[i] = (char) (decodeTable[offset + i] ^ i * xorKey ^ key);
        }
        return new String(result);
    }

    static void initDecodeTable() {
        try {
            char[] table = new char[747];
            // The string's ISO-8859-1 bytes are read as big-endian pairs, so 1494 bytes fill 747
            // chars; fewer bytes throw, and the initializer rethrows that.
            ByteBuffer.wrap(Placeholders.packedChars(747)
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 747);
            decodeTable = table;
            xorKey = 885748340162576729L;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * The declared return type lets callers write throw rethrow(t), so the compiler sees the
     * branch end, while a checked Throwable passes through undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
