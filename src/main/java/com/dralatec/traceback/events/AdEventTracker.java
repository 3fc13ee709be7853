/*
 * Turns ad lifecycle callbacks (display, click, close, retry, expiry, video and browser steps)
 * into named events that it sends to the inherited dispatchEvent through the handler. Most
 * callbacks fill in derived fields on the ad's JSON first, such as duration, advertiser id and
 * type, display or impression counts, and then call queueEvent. Per-ad maps shared across
 * callbacks hold display times, click counts and impression counts, so the order of calls matters:
 * onAdDisplayed resets the counters that later click, retry and expiry callbacks read, and
 * onAdClosed clears the display time. Ads whose advertiser package is not installed are saved in a
 * local store, and refreshIfDue requeues them at most once every ten seconds.
 */
package com.dralatec.traceback.events;

import static com.dralatec.traceback.Advertising.AdType.BANNER;
import static com.dralatec.traceback.Advertising.AdType.EXTERNAL;
import static com.dralatec.traceback.Advertising.AdType.NATIVE;
import static com.dralatec.traceback.Advertising.AdType.NATIVE_HTML;
import static com.dralatec.traceback.Advertising.AdType.fromInt;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_ADVERTISER_ID;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_AD_PACKAGE;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_DESTINATION_URL;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_FINAL_URL;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT;
import static com.dralatec.traceback.events.EventKeys.ADID_PROP;
import static com.dralatec.traceback.events.EventKeys.ADVERTISING_ID_EXISTED;
import static com.dralatec.traceback.events.EventKeys.ADVERTISING_TYPE;
import static com.dralatec.traceback.events.EventKeys.BLINKING_KEY;
import static com.dralatec.traceback.events.EventKeys.CLICK_URL;
import static com.dralatec.traceback.events.EventKeys.DURATION_SEC_PROP;
import static com.dralatec.traceback.events.EventKeys.IS_AD_CM;
import static com.dralatec.traceback.events.EventKeys.PROV_PROP;
import static com.dralatec.traceback.events.EventKeys.SIMULATE_SHOW;
import static com.dralatec.traceback.events.EventKeys.TIME_PROP;
import static com.dralatec.traceback.events.EventKeys.TYPE_PROP;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all the logic for our Ads Events handling.
 */
public class AdEventTracker extends EventTracker {
    // Encoded string table and mask used by decode()
    private static char[] encodedChars;
    /**
     * Multiplied by each character's index and mixed into every decode result; set by initStrings
     * together with encodedChars.
     */
    private static long decodeMask;

    // Data for decodeShuffled()
    private static final char[] SHUFFLED_CHARS = Placeholders.chars(11);

    // Key for decodeSeeded()
    private static final long SEEDED_KEY = -958062618259874128L;

    static {
        // Fills encodedChars and decodeMask. Every decode call reads both, so this must run before
        // any event method is used.
        initStrings();
    }

    /**
     * Ten seconds, which is 10000 ms; refreshIfDue reloads the store only when more time than this
     * has passed since its last check.
     */
    private static final long REFRESH_INTERVAL_MS =
            TimeUnit.SECONDS.toMillis(10);

    /**
     * Holds ads keyed by advertiser package when that package is not in its installed list.
     * fillAdvertiserId writes to it and refreshIfDue reads from it.
     */
    private TracebackCache adStore;
    /**
     * Baseline for every duration value. It starts at construction and is reset by resetTimer and
     * by onAdDisplayed for non-native ads.
     */
    private long lastEventTime = System.currentTimeMillis();
    /**
     * Starts at 0, so the first refreshIfDue call always loads the store, because the current time
     * minus 0 exceeds 10000.
     */
    private long lastCheckTime;
    /**
     * Time field of the last closed ad. onAdClosed skips a simulated show when the next close
     * comes within 2000 ms of it.
     */
    private long lastRefreshTime = 0;

    private AdListener listener;

    /**
     * Maps the display key to the time of that ad's last display. It drives the repeat-display
     * check and the simulated-show checks, and onAdClosed removes the entry.
     */
    private Map<String, Long> displayTimes = new HashMap<>();
    /**
     * Click counter per display key. onAdDisplayed sets it to 0 and each non-blinking click adds
     * one.
     */
    private Map<String, Integer> displayCounts = new HashMap<>();

    /**
     * Last touch time seen for each display key. A click with the same touch time as the stored
     * one counts as blinking.
     */
    private Map<String, Long> lastSeenTimes = new HashMap<>();
    /**
     * Keyed by the raw ad id, not the display key. onAdDisplayed resets it only for non-native
     * ads; onAdRetry always increments it, and onAdExpired increments it only when the ad was not
     * clicked.
     */
    private Map<String, Integer> impressionCounts = new HashMap<>();
    /**
     * Set true by onAdRetry. onAdExpired uses it to avoid counting a second impression for the
     * same ad.
     */
    private Map<String, Boolean> clickedAds = new HashMap<>();

    /**
     * Every dispatchEvent call runs on this handler. onImpressionExtra also uses it for a short
     * delay.
     */
    private Handler handler;

    public AdEventTracker(Context context, Handler mainHandler, EventEngine eventEngine,
            SyncManager syncManager) {
        super(eventEngine, syncManager);
        handler = mainHandler;
        // The store takes the context so that it can persist ads between sessions.
        adStore = new TracebackCache(context);

        // Reload stored ads when the app goes to background or returns to foreground.
        ActivityTracker.getInstance().addListener(new ActivityLifecycleAdapter() {
            // Both app transitions (to background and back to foreground) call refreshIfDue, so
            // the throttle decides whether the store is actually reloaded.
            @Override
            public final void onAppSentToBackground(@SuppressWarnings("unused") Activity activity) {
                refreshIfDue();
            }

            @Override
            public final void onAppReturnedToForeground(
                    @SuppressWarnings("unused") Activity activity) {
                refreshIfDue();
            }
        });
    }

    /**
     * Set a custom {@link AdListener} which will be called when an ad is displayed or closed.
     *
     * @param listener the custom AdListener
     */
    public final void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Makes later duration values count from now, for ads that onAdDisplayed does not reset.
     */
    public final void resetTimer() {
        lastEventTime = System.currentTimeMillis();
    }

    public final void onAdDisplayed(JSONObject ad) {
        // A missing id becomes the empty string, so all such ads share one entry in each map.
        String adId = ad.optString(ADID_PROP, "");
        // The force flag is read and then removed so that it is not sent with the event. When set,
        // it bypasses the repeat-display check below.
        boolean isSkip = ad.optBoolean(EVENT_KEY_FORCE_SEND_EVENT);
        ad.remove(EVENT_KEY_FORCE_SEND_EVENT);
        ad.remove(DURATION_SEC_PROP);

        int adTypeInt = ad.optInt(TYPE_PROP);
        // External ads get a fixed suffix on their id, so they are tracked apart from another ad
        // type with the same id. displayKey adds the same suffix so that close and click find this
        // entry.
        if (fromInt(adTypeInt) == EXTERNAL) {
            adId = adId + decode('\u40ab', 0, 4).intern();
            try {
                ad.put(ADID_PROP, adId);
            } catch (JSONException e) {
                // Does not happen
            }
        }

        Long now = UrlUtils.getElapsedRealtime();

        // A repeated display of a non-native ad is always dropped. A repeated native ad is dropped
        // only within 250 ms, and either drop updates the stored time. Example: native shows at
        // 1000 and 1200 are 200 apart, so the second is dropped; a show at 1500 is 300 after 1200,
        // so it is reported.
        if (!isSkip && displayTimes.containsKey(adId)) {
            boolean isNativeAd =
                    (fromInt(adTypeInt) == BANNER ||
                    fromInt(adTypeInt) == NATIVE ||
                    fromInt(adTypeInt) == NATIVE_HTML ||
                    (fromInt(adTypeInt) == EXTERNAL));
            if (!isNativeAd) {
                displayTimes.put(adId, now);
                return;
            }
            // Ignore a repeated display of the same ad within 250 ms
            else if (now - displayTimes.get(adId) <= 250) {
                displayTimes.put(adId, now);
                return;
            }
        }

        // A new display restarts the click count and forgets the last seen touch, so the first
        // click after it is never treated as blinking.
        displayCounts.put(adId, 0);
        lastSeenTimes.put(adId, 0L);

        boolean isNonNativeAd = (fromInt(adTypeInt) != BANNER
                && fromInt(adTypeInt) != NATIVE
                && fromInt(adTypeInt) != NATIVE_HTML
                && fromInt(adTypeInt) != EXTERNAL);


        // Only non-native ads restart the duration baseline (the ad's time, or now) and the
        // impression and click tracking.
        if (isNonNativeAd) {
            lastEventTime = ad.optLong(TIME_PROP, System.currentTimeMillis());
            impressionCounts.put(adId, 0);
            clickedAds.put(adId, false);
        }

        // An ad carrying IS_AD_CM still updates the counters and display time, but it fires no
        // listener and sends no display event.
        if (!ad.has(IS_AD_CM)) {
            if (listener != null) {
                listener.adDisplayed(ad.optString(PROV_PROP), fromInt(adTypeInt));
            }

            fillAdvertiserDomain(ad);

            queueEvent(decode('\u8054', 4, 12).intern(), ad);
        }
        // Recorded even for IS_AD_CM ads, so later displays of them are checked for repeats as
        // well.
        displayTimes.put(adId, now);
    }

    public final void onAdReady(JSONObject ad) {
        queueEvent(decode('\0', 16, 19).intern(), ad);
    }

    public final void onAdFailed(JSONObject ad) {
        fillDuration(ad);
        fillAdvertiserDomain(ad);
        queueEvent(decode('\ubc82', 35, 12).intern(), ad);
    }

    /**
     * The ad is declared final because the delayed runnable below still uses it after this method
     * returns.
     */
    public final void onImpressionExtra(final JSONObject ad) {
        fillDuration(ad);
        fillAdvertiserDomain(ad);
        try {
            if (ad.has(TIME_PROP)) {
                // Adds 5 to the time, and only when a time is already present; an ad without one
                // keeps none.
                ad.put(TIME_PROP, ad.optLong(TIME_PROP) + 5);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\ue451', 733, 23).intern(), e);
        }

        // The event is queued 5 ms later from the handler, so refreshIfDue and queueEvent run on
        // the handler's thread for this event.
        handler.postDelayed(new SafeRunnable() {
            @Override
            public final void safeRun() {
                queueEvent(decodeShuffled(new int[]{0, 11, 0, 0}, Placeholders.text(11), false).intern(), ad);
            }
        }, 5L);

    }

    public final void onVideoCompleted(JSONObject ad) {
        queueEvent(decode('\ue745', 47, 11).intern(), ad);
    }

    public final void onAdRewarded(JSONObject ad) {
        fillDuration(ad);
        queueEvent(decode('\0', 58, 11).intern(), ad);
    }

    /**
     * The package derived here may also save the ad to the store or mark it as installed; see
     * fillAdvertiserId.
     */
    public final void onClickExtra(JSONObject ad) {
        fillAdvertiserId(ad);

        //Update duration for non-native ads
        boolean isNativeAd = false;
        // A missing or non-integer type throws here. The duration is then skipped and an error is
        // logged, but the event below is still queued.
        try {
            isNativeAd = fromInt(ad.getInt(TYPE_PROP)) == BANNER;
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE
                    || fromInt(ad.getInt(TYPE_PROP)) == NATIVE_HTML ||
                    fromInt(ad.getInt(TYPE_PROP)) == EXTERNAL) {
                isNativeAd = true;
            }

            if (!isNativeAd && !ad.has(DURATION_SEC_PROP)) {
                ad.put(DURATION_SEC_PROP,
                        ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastEventTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\u9bf2', 89, 50).intern());
        }

        queueEvent(decode('\uaea8', 139, 11).intern(), ad);
    }

    // The id that onAdShow keeps an ad's times under: an external ad's id carries a suffix
    private static String displayKey(JSONObject ad) {
        String adId = ad.optString(ADID_PROP, "");
        // Must add the same suffix for external ads as onAdDisplayed does, or clicks and closes
        // would miss the display entries.
        return fromInt(ad.optInt(TYPE_PROP)) == EXTERNAL ? adId + decode('\u40ab', 0, 4).intern() : adId;
    }

    public final void onAdClicked(JSONObject ad) {
        // Copied before any field is filled in, so a simulated show reports the ad as it arrived.
        JSONObject adCopy = JsonUtils.copyJson(ad);

        String adId = displayKey(ad);

        //First check whether blinking
        boolean blinking = ad.optBoolean(BLINKING_KEY);
        if (!blinking) {
            Long lastSeenTime = lastSeenTimes.get(adId);
            // If the latest touch equals the one stored at this ad's previous click, the same
            // touch has been reported twice and the click counts as blinking.
            long curTime = TouchTracker.getInstance().getLastTouch().getTime();
            if (lastSeenTime != null && (curTime == lastSeenTime)) {
                blinking = true;
            }
            lastSeenTimes.put(adId, curTime);
        }

        // Blinking clicks are not counted.
        if (!blinking) {
            Integer displayCount = displayCounts.get(adId);
            displayCount = (displayCount == null) ? 0 : displayCount;
            displayCounts.put(adId, displayCount + 1);
        }

        fillAdvertiserDomain(ad);
        fillAdvertiserId(ad);

        // Stays true when the ad type can't be read
        boolean isNativeAd = true;
        try {
            isNativeAd = fromInt(ad.getInt(TYPE_PROP)) == BANNER;
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE_HTML) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == EXTERNAL) {
                isNativeAd = true;
            }

            if (!ad.has(DURATION_SEC_PROP) && !isNativeAd) {
                ad.put(DURATION_SEC_PROP,
                        ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastEventTime);
            }
            if (!blinking) {
                // Safe to unbox, because the block above has just stored a count for this key.
                // Example: after a display resets the count to 0, the first click makes it 1 and
                // nothing is added; the second click makes it 2 and it is attached.
                int count = displayCounts.get(adId);
                if (count > 1) {
                    ad.put(decode('\ubba0', 150, 8).intern(), displayCounts.get(adId));
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\u49a5', 158, 49).intern());
        }

        // Report a show first for a flagged ad that has no tracked show yet
        if (ad.optBoolean(SIMULATE_SHOW)) {
            // Native ads never get a simulated show; for others, one is sent only when no display
            // time is tracked.
            if (!isNativeAd) {
                if (!displayTimes.containsKey(adId)) {
                    onAdDisplayed(adCopy);
                }
            }
        }

        // A blinking click is sent as the same event name that onClickExtra uses, and only when it
        // has a click URL; otherwise nothing is sent.
        if (!blinking) {
            queueEvent(decode('\0', 207, 10).intern(), ad);
        } else if (ad.has(CLICK_URL)) {
            queueEvent(decode('\uaea8', 139, 11).intern(), ad);
        }
    }
	
    public final void onAdPending(JSONObject ad) {
        // Drops one field before the pending event goes out.
        ad.remove(decode('\0', 217, 9).intern());
        queueEvent(decode('\0', 226, 13).intern(), ad);
    }

    public final void onAdUpdated(JSONObject ad) {
        boolean isNativeAd = false;
        try {
            isNativeAd = fromInt(ad.getInt(TYPE_PROP)) == BANNER;
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE_HTML) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == EXTERNAL) {
                isNativeAd = true;
            }

            // Same duration rule as fillDuration, except that a missing type is logged with its
            // own message here.
            if (!ad.has(DURATION_SEC_PROP)) {
                if (!isNativeAd) {
                    ad.put(DURATION_SEC_PROP,
                            ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastEventTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\0', 239, 51).intern());
        }

        queueEvent(decode('\udee1', 290, 12).intern(), ad);
    }

    public final void onAdInvalidated(JSONObject ad) {
        // Unlike the other checks, this one starts false and only sets true, but it ends up with
        // the same result for each of the four types.
        boolean isNativeAd = false;
        try {
            if (fromInt(ad.getInt(TYPE_PROP)) == BANNER) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE_HTML) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == EXTERNAL) {
                isNativeAd = true;
            }

            if (!ad.has(DURATION_SEC_PROP) && !isNativeAd) {
                ad.put(DURATION_SEC_PROP,
                        ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastEventTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\0', 302, 50).intern());
        }

        queueEvent(decode('\0', 352, 11).intern(), ad);
    }

    /**
     * Only non-native ads get a duration; native ones and ads that already have one are sent
     * unchanged.
     */
    public final void onVideoStarted(JSONObject ad) {
        boolean isNativeAd = false;
        try {
            isNativeAd = fromInt(ad.getInt(TYPE_PROP)) == BANNER;
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE_HTML) {
                isNativeAd = true;
            }
            if (fromInt(ad.getInt(TYPE_PROP)) == EXTERNAL) {
                isNativeAd = true;
            }

            if (!ad.has(DURATION_SEC_PROP) && !isNativeAd) {
                ad.put(DURATION_SEC_PROP,
                        ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastEventTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\ua2fd', 363, 48).intern());
        }

        queueEvent(decode('\0', 411, 9).intern(), ad);
    }

    private void fillAdvertiserId(JSONObject ad) {

        //First check whether do we still need to generated the id
        String advertisingId = "";

        // A package is derived from the click URL only when the ad has no package yet; a URL that
        // matches no pattern may leave it empty.
        if (ad.has(CLICK_URL)) {
            if (!ad.has(EVENT_KEY_AD_PACKAGE)) {
                try {
                    ad.put(EVENT_KEY_AD_PACKAGE, UrlUtils.matchKnownPattern(ad.optString(CLICK_URL)));
                } catch (JSONException e) {
                    LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\0', 420, 35).intern() + e.getLocalizedMessage());
                }
            }
        }

        advertisingId = ad.optString(EVENT_KEY_AD_PACKAGE);

        // Without a package, an advertiser id is used only when its type says it is a package
        // name.
        if (TextUtils.isEmpty(advertisingId) && (ad.optInt(ADVERTISING_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue())) {
            advertisingId = ad.optString(EVENT_KEY_ADVERTISER_ID);
        }

        if (!TextUtils.isEmpty(advertisingId)) {

            // An installed package only marks the ad. An unknown package saves the ad in the store
            // under that package with the ad's time, which makes refreshIfDue send it again later.
            if (adStore.getInstalledPackages().contains(advertisingId)) {
                try {
                    ad.put(decode('\u9dd7', 455, 9).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\u9591', 464, 38).intern() + e.getLocalizedMessage());
                }
            } else {
                adStore.saveEntry(advertisingId, ad.optLong(TIME_PROP, System.currentTimeMillis()), ad);
                try {
                    ad.put(ADVERTISING_ID_EXISTED, true);
                } catch (JSONException e) {
                    // Do Nothing
                }
            }
        }
    }

    /**
     * Returns at once if an advertiser id is already set. Otherwise it tries the destination URL,
     * or the final URL when that is empty, and uses the first rule that gives a result: a known
     * package pattern, then an extracted first group, then the URL's host. Each rule stores its
     * own advertiser id type, and nothing is stored when all of them give empty.
     */
    private static void fillAdvertiserDomain(JSONObject ad) {
        if (ad.has(EVENT_KEY_ADVERTISER_ID)) {
            return;
        }

        String advertisingDomain = ad.optString(EVENT_KEY_DESTINATION_URL);
        if (TextUtils.isEmpty(advertisingDomain)) {
            advertisingDomain = ad.optString(EVENT_KEY_FINAL_URL);
        }

        try {
            String expandedPackage = UrlUtils.matchKnownPattern(advertisingDomain);
            if (!TextUtils.isEmpty(expandedPackage)) {
                ad.put(EVENT_KEY_ADVERTISER_ID, expandedPackage);
                ad.put(ADVERTISING_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                return;
            }
            String expandedAmazonId = UrlUtils.extractFirstGroup(advertisingDomain);
            if (!TextUtils.isEmpty(expandedAmazonId)) {
                ad.put(EVENT_KEY_ADVERTISER_ID, expandedAmazonId);
                ad.put(ADVERTISING_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
            } else {
                advertisingDomain = UrlUtils.getHostFromUrl(advertisingDomain);

                if (TextUtils.isEmpty(advertisingDomain)) {
                    return;
                }

                ad.put(EVENT_KEY_ADVERTISER_ID, advertisingDomain);
                ad.put(ADVERTISING_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\u8f78', 502, 33).intern(), e);
        }
    }

    public final void onAdClosed(JSONObject ad) {

        String adId = displayKey(ad);
        boolean simulateShow = ad.optBoolean(SIMULATE_SHOW);
        if (simulateShow) {
            if (!displayTimes.containsKey(adId)) {
                // The show is simulated only when this close comes more than 2000 ms after the
                // previous one. Example: previous close at 10000 and this ad's time at 11500 gives
                // 1500, so no show is sent.
                if ((ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastRefreshTime) >
                        2000) {
                    // Closed without a tracked show: report the show first
                    onAdDisplayed(JsonUtils.copyJson(ad));
                }
            }
        }

        // Duration is filled before the listener and the event, so both see the final JSON.
        fillDuration(ad);
        fillAdvertiserDomain(ad);

        if (listener != null) {
            listener.adClosed(ad.optString(PROV_PROP), fromInt(ad.optInt(TYPE_PROP)));
        }

        queueEvent(decode('\uda20', 535, 9).intern(), ad);
        // Removed after queueing, so the next display of the same id counts as new instead of
        // being dropped as a repeat.
        displayTimes.remove(adId);

        // Updated last, so the 2000 ms check above compares with the previous close and not this
        // one.
        lastRefreshTime = ad.optLong(TIME_PROP, System.currentTimeMillis());
    }

    public final void onAdRetry(JSONObject ad) {
        String adId = ad.optString(ADID_PROP, "");
        // Mark the ad as clicked and count this impression.
        clickedAds.put(adId, true);
        //*******Update Impression Tracking*******
        Integer impCount = impressionCounts.get(adId);
        impCount = (impCount != null) ? impCount : 0;
        impressionCounts.put(adId, impCount + 1);
        // Reads back the value just stored. Example: the first retry after a display gives 1 and
        // no count is added; the second gives 2 and the count is attached.
        impCount = impressionCounts.get(adId);
        impCount = (impCount != null) ? impCount : 0;

        if (impCount > 1) {
            fillImpressionCount(ad);
        }
        fillDuration(ad);

        queueEvent(decode('\u92c8', 544, 13).intern(), ad);
    }

    /**
     * Reads the impression count without changing it, so it reports what retries and expiries have
     * already counted.
     */
    public final void onBrowserDisplayed(JSONObject ad) {
        int impressionCount = 0;
        String adId = ad.optString(ADID_PROP, "");
        Integer impCount = impressionCounts.get(adId);
        if (impCount != null) {
            impressionCount = impCount;
        }

        if (impressionCount > 1) {
            fillImpressionCount(ad);
        }

        fillDuration(ad);
        queueEvent(decode('\uef61', 557, 13).intern(), ad);
    }

    public final void onAdExpired(JSONObject ad) {

        String adId = ad.optString(ADID_PROP, "");
        // A missing entry is treated like false, so ads never marked by onAdRetry get one more
        // impression here.
        if (clickedAds.get(adId) == null || !clickedAds.get(adId)) {
            //********Update Impression Tracking********
            Integer impCount = impressionCounts.get(adId);
            impCount = (impCount != null) ? impCount : 0;
            impressionCounts.put(adId, impCount + 1);
        }

        Integer impCount = impressionCounts.get(adId);
        impCount = (impCount != null) ? impCount : 0;

        if (impCount > 1) {
            fillImpressionCount(ad);
        }
        fillDuration(ad);
        fillAdvertiserDomain(ad);
        queueEvent(decode('\ua442', 570, 15).intern(), ad);
    }

    public final void onAdTimeout(JSONObject ad) {
        fillDuration(ad);
        queueEvent(decode('\ub91b', 585, 11).intern(), ad);
    }

    public final void onBrowserClicked(JSONObject ad) {
        queueEvent(decode('\u5feb', 596, 12).intern(), ad);
    }

    public final void onBrowserClosed(JSONObject ad) {
        queueEvent(decode('\ud20a', 608, 9).intern(), ad);
    }

    public final void onAdCancel(JSONObject ad) {
        queueEvent(decode('\u2a80', 617, 13).intern(), ad);
    }

    public final void onVideoSkipped(JSONObject ad) {
        fillAdvertiserId(ad);
        queueEvent(decode('\u7a3b', 630, 11).intern(), ad);
    }

    public final void onAdReplay(JSONObject ad) {
        queueEvent(decode('\0', 641, 10).intern(), ad);
    }

    public final void onAdPaused(JSONObject ad) {
        queueEvent(decode('\0', 651, 11).intern(), ad);
    }

    public final void onAdActivityResumed(JSONObject ad) {
        queueEvent(decode('\0', 662, 11).intern(), ad);
    }

    public final void onAdMuted(JSONObject ad) {
        queueEvent(decode('\ucc90', 673, 11).intern(), ad);
    }

    public final void onAdUnmute(JSONObject ad) {
        queueEvent(decode('\0', 684, 10).intern(), ad);
    }

    public final void onAdCancelled(JSONObject ad) {
        queueEvent(decode('\0', 694, 11).intern(), ad);
    }

    public final void onAdRequest(JSONObject ad) {
        queueEvent(decode('\ub31f', 705, 15).intern(), ad);
    }

    public final void onAdActivityPaused(JSONObject ad) {
        queueEvent(decode('\u3edf', 720, 13).intern(), ad);
    }

    /**
     * Writes the stored impression count for the raw ad id, or 0 when there is none.
     */
    private void fillImpressionCount(JSONObject adImpression) {
        String adId = adImpression.optString(ADID_PROP, "");
        try {
            adImpression.put(decode('\u6046', 756, 7).intern(),
                    impressionCounts.get(adId) != null ? impressionCounts.get(adId) : 0);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\0', 763, 30).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Existing durations are left alone, and native types get none. Otherwise it stores the ad's
     * time (or now) minus lastEventTime; for example, a baseline of 1000 and an ad time of 4500
     * store 3500. A missing type is only logged.
     */
    private void fillDuration(JSONObject ad) {

        boolean isNativeAd = false;

        if (!ad.has(DURATION_SEC_PROP)) {

            try {
                isNativeAd = fromInt(ad.getInt(TYPE_PROP)) == BANNER;

                if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE) {
                    isNativeAd = true;
                }
                if (fromInt(ad.getInt(TYPE_PROP)) == NATIVE_HTML) {
                    isNativeAd = true;
                }
                if (fromInt(ad.getInt(TYPE_PROP)) == EXTERNAL) {
                    isNativeAd = true;
                }

                if (!isNativeAd) {
                    ad.put(DURATION_SEC_PROP,
                            ad.optLong(TIME_PROP, System.currentTimeMillis()) - lastEventTime);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode('\0', 69, 20).intern(), decode('\0', 793, 13).intern() + DURATION_SEC_PROP + decode('\0', 806, 10).intern() + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Queues the event for dispatch on the handler thread.
     *
     * @param event the event name
     * @param data the event data
     */
    public final void queueEvent(final String event, final JSONObject data) {
        // Runs on every queued event. The nested queueEvent calls from a reload do not trigger
        // another reload, because lastCheckTime is updated before the store is loaded.
        refreshIfDue();
        // Drop an empty ad id before dispatch
        if (data.optString(ADID_PROP, "").equals("")) {
            data.remove(ADID_PROP);
        }

        data.optBoolean(SIMULATE_SHOW, false);
        // The simulate flag is removed here. onAdClicked and onAdClosed read it before they queue,
        // so it is never part of the sent data.
        data.remove(SIMULATE_SHOW);

        // The same JSON object is handed over, not a copy, so changes made to it after this call
        // and before the runnable runs are visible to dispatchEvent.
        handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                dispatchEvent(event, data);
            }
        });
    }

    /**
     * Re-sends the stored ads, at most once per refresh interval.
     */
    private void refreshIfDue() {
        // Throttles reloads: with checks at 0 and 5000 ms only the first loads; the next load
        // needs more than 10000 ms since the last check.
        if (System.currentTimeMillis() - lastCheckTime > REFRESH_INTERVAL_MS) {
            lastCheckTime = System.currentTimeMillis();
            adStore.loadAll(new TracebackCache.LoadListener() {
                @Override
                public final void onLoaded(Map<String, JSONObject> stored) {
                    for (JSONObject event : stored.values()) {
                        // Every stored ad is requeued under one event name and goes through the
                        // same empty-id and flag handling.
                        queueEvent(decodeSeeded(Placeholders.text(12)).intern(), event);
                    }
                }
            });
        }
    }

    /**
     * Each output character is the table entry at offset plus i, XOR i times decodeMask, XOR key,
     * cut to 16 bits. Offset plus length must stay within the 816 entries.
     */
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeMask ^ key);
        }
        return new String(chars);
    }

    /**
     * The first character is the seed and is dropped from the result. Each later character at
     * position i is mixed with i times the seed and with SEEDED_KEY, so the result is one
     * character shorter than the input.
     */
    private static String decodeSeeded(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (chars[i] ^ i * seed ^ SEEDED_KEY);
        }
        return new String(decoded);
    }

    /**
     * The params are offset, length, subtract and rotation, and flags gives one byte per
     * character. Each character is doubled, plus one where its flag byte is 1, minus the previous
     * output character. Rotation moves the first characters to the end: "abcde" with rotation 2
     * becomes "cdeab". Then the result is optionally reversed, and subtract is taken off every
     * character.
     */
    private static String decodeShuffled(int[] params, String flags, boolean reverse) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
            int offset = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(SHUFFLED_CHARS, offset, chars, 0, length);
            char[] shifted;
            if (flagBytes != null) {
                shifted = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flagBytes[i] == 1) {
                        shifted[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        shifted[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = shifted[i];
                }
            } else {
                shifted = chars;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(shifted, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, shifted, split, rotation);
                System.arraycopy(copy, rotation, shifted, 0, split);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = shifted[length - i - 1];
                }
            } else {
                result = shifted;
            }
            if (subtract > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        } catch (Throwable t) {
            // A checked exception, such as an unsupported encoding, leaves as if it were
            // unchecked.
            throw sneakyThrow(t);
        }
    }

    /**
     * The byte buffer reads each pair of bytes as one character, most significant byte first, so
     * 816 characters need 1632 bytes from the packed source.
     */
    static void initStrings() {
        try {
            char[] chars = new char[816];
            ByteBuffer.wrap(Placeholders.packedChars(816)
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 816);
            encodedChars = chars;
            decodeMask = 1461477062803479445L;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows any throwable without declaring it. The RuntimeException return type lets callers
     * write throw, which ends their control flow there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
