/*
 * Keeps remote configuration state and drives its fetch loop. The constructor builds a preference
 * store, loads the last cached JSON and passes it to initialize, which creates three stores
 * sharing one ConfigParser and feeds them that JSON. sendReport collects device information and
 * sends it with a new ResponseHandler. That handler applies the returned JSON through applyJson,
 * then calls flushListeners and schedules the next sendReport. Listeners registered with
 * addListener are notified on the main thread once a response has been handled, and the typed
 * getters read values from getSettings with fixed fallbacks.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncManager extends BaseSync {
    /**
     * Set false when a send starts and true once flushListeners runs after a response; addListener
     * uses it to decide between notifying at once and queueing.
     */
    private boolean paused;
    KeevaStore preferences;
    private RequestSender requester;
    private RequestBuilder requestBuilder;
    private TrackerStore trackerStore;
    private SettingsStore settingsStore;
    private DeviceInfoCollector deviceInfoCollector;
    private TraceStrings traceStrings;
    /**
     * Bound to the main looper, where listener delivery runs; scheduleRetry, flushListeners and
     * addListener do nothing when it is null.
     */
    Handler mainHandler;
    private boolean testMode;
    /**
     * Notified once at the next flush and then cleared.
     */
    private List<ConfigListener> pendingListeners;
    /**
     * Kept after each flush, so these listeners are notified on every flush.
     */
    private List<ConfigListener> readyListeners;
    static int stateCounter = 0;
    static int stateIndex = 1;
    /**
     * 24 hours is 86,400,000 ms, which fits in an int; it is the fallback in getMaxAgeMs.
     */
    private final int maxAgeMs = (int) TimeUnit.HOURS.toMillis(24);
    /**
     * 5,000 ms, the fallback delay before resending after a failure.
     */
    private final int retryDelayMs = (int) TimeUnit.SECONDS.toMillis(5);
    /**
     * 43,200,000 ms, the fallback gap between successful fetches.
     */
    private final int refreshIntervalMs = (int) TimeUnit.HOURS.toMillis(12);
    private final double sampleRate = 5.0d;
    private final boolean enabled = true;
    private final boolean verbose = false;

    private static char[] decodeChars = Placeholders.chars(132);
    private static long decodeKey = 6774101839514283135L;

    public SyncManager(Context context, RequestSender requestSender, TraceStrings traceStrings, TraceConfig traceConfig, boolean testMode) {
        // The store is created first because loadCachedJson, called below, reads from it.
        this.preferences = new KeevaStore(context, decodeString(0, (char) 0, 28).intern(), decodeString(28, (char) 0, 20).intern());
        this.requester = requestSender;
        this.paused = false;
        this.testMode = testMode;
        this.traceStrings = traceStrings;
        this.deviceInfoCollector = new DeviceInfoCollector(context, traceConfig);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The stores must exist before the cached JSON is applied; the listener lists are created
        // only afterwards.
        initialize(loadCachedJson(), new ConfigParser());
        this.pendingListeners = new ArrayList();
        this.readyListeners = new ArrayList();
    }

    /**
     * Creates the three stores around the same parser and applies the JSON so they start from the
     * cached state, then registers the parser through setParser; when no cache was readable, an
     * empty object is applied.
     */
    private synchronized void initialize(JSONObject json, ConfigParser configParser) {
        this.settingsStore = new SettingsStore(configParser);
        this.requestBuilder = new RequestBuilder(configParser);
        this.trackerStore = new TrackerStore(configParser);
        applyJson(json);
        setParser(configParser);
        int i = stateCounter;
        int i2 = (i + 5) % 128;
        stateIndex = i2;
        int i3 = i % 2;
    }

    public final boolean isTestMode() {
        int i = stateIndex + 23;
        stateCounter = i % 128;
        boolean testMode;
        if (i % 2 == 0) {
            testMode = this.testMode;
        } else {
            testMode = this.testMode;
            ((SyncManager) null).superHashCode();
        }
        return testMode;
    }

    public final synchronized FieldConfig buildSettings() {
        SettingsStore settingsStore;
        settingsStore = this.settingsStore;
        // Combines the parser's keys, names, items and tags with the store's limits and local
        // overrides, in that order, into one FieldConfig.
        FieldConfig fieldConfig = new FieldConfig().withDefaults(settingsStore.getParser().getKeys()).withOverrides(settingsStore.getParser().getNames()).withFilter(settingsStore.getParser().getItems()).withFilter(settingsStore.getParser().getTags()).withLimits(settingsStore.getLimits()).withOverrides(settingsStore.getLocalOverrides());
        int i = stateIndex + 73;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            return fieldConfig;
        }
        return fieldConfig;
    }

    public final synchronized ServerConfig getRequest(boolean testMode) {
        ServerConfig serverConfig;
        int i = stateIndex + 91;
        stateCounter = i % 128;
        int i2 = i % 2;
        // Delegates under the instance lock, so the build cannot run while applyJson is updating
        // the request store.
        serverConfig = this.requestBuilder.build(testMode);
        int i3 = stateCounter + 69;
        stateIndex = i3 % 128;
        if (i3 % 2 == 0) {
            return serverConfig;
        }
        return serverConfig;
    }

    public final synchronized SessionId getSnapshot() {
        SessionId sessionId;
        int i = stateIndex + 53;
        stateCounter = i % 128;
        int i2 = i % 2;
        // Read under the same lock that applyJson holds while it updates trackerStore.
        sessionId = this.trackerStore.getSessionId();
        int i3 = stateCounter + 33;
        stateIndex = i3 % 128;
        if (i3 % 2 == 0) {
            ((SyncManager) null).superHashCode();
        }
        return sessionId;
    }

    /**
     * Passes one JSON object to the base class and then to the settings, request and tracker
     * stores, all under the instance lock. The synchronized readers therefore never see only some
     * of the stores updated.
     */
    @Override
    public final synchronized void applyJson(JSONObject json) {
        int i = stateCounter + 9;
        stateIndex = i % 128;
        int i2 = i % 2;
        super.applyJson(json);
        this.settingsStore.applyJson(json);
        this.requestBuilder.applyJson(json);
        this.trackerStore.applyJson(json);
        int i3 = stateIndex + 85;
        stateCounter = i3 % 128;
        if (i3 % 2 == 0) {
            return;
        }
        ((SyncManager) null).superHashCode();
    }

    public final synchronized void setPaused(boolean paused) {
        int i = stateIndex + 69;
        stateCounter = i % 128;
        int i2 = i % 2;
        this.paused = paused;
        int i3 = stateIndex + 73;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            ((SyncManager) null).superHashCode();
        }
    }

    public final synchronized boolean isPaused() {
        boolean paused;
        int i = stateCounter + 43;
        stateIndex = i % 128;
        if (i % 2 != 0) {
            paused = this.paused;
        } else {
            paused = this.paused;
            ((SyncManager) null).superHashCode();
        }
        int i2 = stateCounter + 25;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
        return paused;
    }

    /**
     * The listener is called from the runnable handed to the parser's load, on whatever thread
     * load runs it, not through mainHandler.
     */
    public final void submitPayload(ValueLoader valueLoader, final ConfigListener listener) {
        final SyncManager self = this;
        getParser().load(valueLoader, new SafeRunnable() {
            @Override
            public final void safeRun() {
                listener.onReady(self);
            }
        });
        int i = stateIndex + 91;
        stateCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int i2 = 92 / 0;
    }

    // Reads the cached configuration; falls back to an empty object when missing or malformed.
    private JSONObject loadCachedJson() {
        int i = stateCounter + 5;
        stateIndex = i % 128;
        int i1 = i % 2;
        String cached = this.preferences.getNonEncryptedValue(decodeString(48, (char) 0, 13).intern());
        if (cached != null) {
            try {
                JSONObject json = new JSONObject(cached);
                int i2 = stateCounter + 79;
                stateIndex = i2 % 128;
                int i4 = i2 % 2;
                return json;
            } catch (JSONException unused) {
            }
        }
        JSONObject empty = new JSONObject();
        int i3 = stateIndex + 13;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            ((SyncManager) null).superHashCode();
        }
        return empty;
    }

    public final void sendReport() {
        // Cleared first so that listeners added while the request is in flight wait in
        // pendingListeners until the flush after the response.
        setPaused(false);
        JSONObject report = new JSONObject();
        try {
            // Starts from a fresh object and passes the current connectivity state; if filling
            // throws JSONException, the empty report created above is sent instead.
            report = this.deviceInfoCollector.fillDeviceInfo(new JSONObject(), this.requester.getConnectivity().isConnected(), true, false);
            int i = stateCounter + 83;
            stateIndex = i % 128;
            int i2 = i % 2;
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(61, '\uf997', 19).intern(), decodeString(80, '\u90da', 25).intern(), e);
        }
        // Each send gets a new ResponseHandler, whose scheduleRetry brings control back here.
        this.requester.sendReport(this.traceStrings.buildPath(decodeString(105, (char) 0, 6).intern()), report, new ResponseHandler(this));
    }

    /**
     * Posts to the main thread, where the pause flag is set and queued listeners are drained; both
     * lists are read and changed only inside runnables posted to mainHandler, so they need no lock
     * of their own.
     */
    final synchronized void flushListeners() {
        if (this.mainHandler != null) {
            final SyncManager self = this;
            this.mainHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    self.setPaused(true);
                    Iterator it = self.pendingListeners.iterator();
                    while (it.hasNext()) {
                        ConfigListener listener = (ConfigListener) it.next();
                        listener.onReady(self);
                    }
                    // Pending listeners are dropped after one notification, while ready listeners
                    // stay registered.
                    self.pendingListeners.clear();
                    Iterator it2 = self.readyListeners.iterator();
                    while (it2.hasNext()) {
                        ConfigListener listener = (ConfigListener) it2.next();
                        listener.onReady(self);
                    }
                }
            });
            int i = stateCounter + 35;
            stateIndex = i % 128;
            int i2 = i % 2;
        }
        int i3 = stateCounter + 123;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * The choice is made on the main thread after the post. With ready=true while paused is true,
     * the listener joins readyListeners and is notified at once, then again at each later flush.
     * With ready=false while paused is false, it is queued for the next flush only.
     */
    public final synchronized void addListener(final ConfigListener listener, final boolean ready) {
        int i = stateCounter + 7;
        stateIndex = i % 128;
        int i1 = i % 2;
        if (this.mainHandler != null) {
            final SyncManager self = this;
            this.mainHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    if (ready) {
                        self.readyListeners.add(listener);
                    }
                    if (self.isPaused()) {
                        listener.onReady(self);
                    } else if (!ready) {
                        self.pendingListeners.add(listener);
                    }
                }
            });
        }
        int i2 = stateIndex + 113;
        stateCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        ((SyncManager) null).superHashCode();
    }

    public final boolean isEnabledRemotely() {
        int i = stateCounter + 117;
        stateIndex = i % 128;
        int i2 = i % 2;
        // Falls back to false when the settings lack the key.
        boolean optBoolean = getSettings().optBoolean(decodeString(111, (char) 0, 3).intern(), false);
        int i3 = stateIndex + 27;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return optBoolean;
    }

    public final double getSampleRate() {
        int i = stateCounter + 61;
        stateIndex = i % 128;
        int i2 = i % 2;
        JSONObject settings = getSettings();
        // Falls back to 5.0 when the key is missing or not numeric.
        double optDouble = i2 == 0 ? settings.optDouble(decodeString(33, (char) 0, 4).intern(), 5.0d) : settings.optDouble(decodeString(114, (char) 0, 3).intern(), 5.0d);
        int i3 = stateIndex + 15;
        stateCounter = i3 % 128;
        if (i3 % 2 == 0) {
            return optDouble;
        }
        int i4 = 87 / 0;
        return optDouble;
    }

    public final boolean isAutoSync() {
        int i = stateIndex + 25;
        stateCounter = i % 128;
        int i2 = i % 2;
        // Falls back to true when the settings lack the key.
        boolean optBoolean = getSettings().optBoolean(decodeString(117, (char) 0, 3).intern(), true);
        int i3 = stateIndex + 5;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 86 / 0;
        }
        return optBoolean;
    }

    public final int getMaxAgeMs() {
        int i = this.maxAgeMs;
        int i2 = stateCounter + 113;
        stateIndex = i2 % 128;
        JSONObject settings = getSettings();
        String intern = (i2 % 2 == 0 ? decodeString(93, (char) 0, 3) : decodeString(120, (char) 0, 3)).intern();
        // Falls back to the 24-hour field when the setting is missing.
        return settings.optInt(intern, i);
    }

    public final int getRetryDelayMs() {
        int i = stateCounter + 41;
        stateIndex = i % 128;
        int i2 = i % 2;
        int i3 = this.retryDelayMs;
        JSONObject settings = getSettings();
        String intern = (i2 != 0 ? decodeString(123, (char) 0, 3) : decodeString(112, (char) 0, 4)).intern();
        // A setting here replaces the 5-second fallback; ResponseHandler reads it on each failure.
        int optInt = settings.optInt(intern, i3);
        int i5 = stateIndex + 17;
        stateCounter = i5 % 128;
        int i6 = i5 % 2;
        return optInt;
    }

    public final int getRefreshIntervalMs() {
        int i = stateIndex + 9;
        stateCounter = i % 128;
        int i2 = i % 2;
        int i3 = this.refreshIntervalMs;
        JSONObject settings = getSettings();
        String intern = (i2 != 0 ? decodeString(124, (char) 56504, 5) : decodeString(126, (char) 56504, 3)).intern();
        // ResponseHandler reads this after applying each response, so a new value takes effect for
        // the following cycle.
        int optInt = settings.optInt(intern, i3);
        int i4 = stateCounter + 121;
        stateIndex = i4 % 128;
        int i5 = i4 % 2;
        return optInt;
    }

    public static List<String> newStringList() {
        // Returns a new, empty, mutable list on each call.
        ArrayList list = new ArrayList();
        int i = stateIndex + 29;
        stateCounter = i % 128;
        int i2 = i % 2;
        return list;
    }

    // Decodes an obfuscated string from the character table.
    static String decodeString(int i, char c, int len) {
        int i2 = stateCounter + 49;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
        // In the XOR branch, output char k is the table entry at i + k, combined by XOR with k
        // times decodeKey and with c; the cast to char keeps only the low 16 bits of the long
        // result.
        char[] chars = new char[len];
        int k = 0;
        while (!(k >= len)) {
            int i4 = stateIndex + 123;
            stateCounter = i4 % 128;
            if (i4 % 2 == 0) {
                chars[k] = (char) (decodeChars[i + k] ^ (k * decodeKey) ^ c);
                k++;
            } else {
                chars[k] = (char) (decodeChars[i >> k] * (k ^ decodeKey) | c);
                k += 65;
            }
        }
        return new String(chars);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
