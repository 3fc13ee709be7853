package com.dralatec.traceback.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConfig;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.UidReadyCallback;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TracebackManager extends  DralatecTraceback {

    final void applyUserId(Context context, String userId, boolean restartSession, boolean sendPreviousUserId, boolean sendStartEvent) {
        String tag = decodeString(0, 16, (char) 59142);
        tag = tag.intern();
        String previousUserId = getSettings().getUserId();
        getSettings().setUserId(userId);
        if (userId == null) {
            int i = lastCounter + 11;
            counter = i % 128;
            LogUtils.ExtLogError(tag, (i % 2 == 0 ? decodeString(9572, 53, (char) 22911) : decodeString(582, 93, (char) 22911)).intern());
        } else if (userId.equals(decodeString(675, 17, '\u0000').intern())) {
            StringBuilder message = new StringBuilder().append(decodeString(692, 40, (char) 49154).intern());
            LogUtils.ExtLogError(tag, message.append(userId).append(decodeString(732, 77, (char) 54964).intern()).toString());
        } else if (!userId.matches(decodeString(809, 15, (char) 18813).intern())) {
            StringBuilder message = new StringBuilder().append(decodeString(824, 15, '\u0000').intern());
            LogUtils.ExtLogError(tag, message.append(userId).append(decodeString(839, 126, '\u0000').intern()).toString());
        } else {
            StringBuilder message = new StringBuilder().append(decodeString(965, 24, (char) 32710).intern());
            LogUtils.ExtLogInfo(tag, message.append(userId).toString());
            LogUtils.ExtLogInfo(tag, decodeString(989, 120, '\u0000').intern());
            int i = counter + 89;
            lastCounter = i % 128;
        }
        if (restartSession) {
            this.connectorManager.start(context, new TracebackManager$4(this, sendPreviousUserId, previousUserId, sendStartEvent));
            int i = counter + 107;
            lastCounter = i % 128;
        }
    }

    @Override
    public void addExtraUserId (final String extraUserId) {
        int i = counter + 53;
        lastCounter = i % 128;
        int i1 = i % 2;
        if (validateUserId(extraUserId)){
            final String key = new StringBuilder().append(getSettings().getUserId()).append(decodeString(1585, 16, (char) 54490).intern()).append(extraUserId).toString();
            this.keevaStore.getNonEncryptedValueAsync(key, new KeevaStore.StringCallback() {
                @Override
                public final void onValue(String value) {
                    if (value == null) {
                        MessageSender.sendMessage(extraUserId, TracebackManager.this.eventTracker);
                        TracebackManager.this.keevaStore.putNonEncryptedKeyAsync(key, extraUserId);
                    }
                }
            });
        }
        int i2 = counter + 61;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    private boolean validateUserId (String userId) {
        int i = lastCounter + 77;
        counter = i % 128;
        int i1 = i % 2;
        String tag = decodeString(0, 16, (char) 59142);
        if (isShutdown()) {
            int i2 = counter + 107;
            lastCounter = i2 % 128;
            int i3 = i2 % 2;
            tag = tag.intern();
            LogUtils.ExtLogError(tag, decodeString(431, 52, '\u0000').intern());
            return false;
        }
        tag = tag.intern();
        if (this.initialized) {
            if (TextUtils.isEmpty(userId)) {
                LogUtils.ExtLogError(tag, decodeString(548, 34, (char) 8336).intern());
                return false;
            }
            return true;
        }
        LogUtils.ExtLogError(tag, decodeString(483, 65, '\u0000').intern());
        int i2 = lastCounter + 65;
        counter = i2 % 128;
        if (i2 % 2 == 0) {
            ((TracebackManager) null).superHashCode();
        }
        return false;
    }

    @Override
    public void changeUserId (String userId) {
        int i = lastCounter + 25;
        counter = i % 128;
        try {
            boolean valid;
            if (i % 2 != 0) {
                valid = validateUserId(userId);
            } else {
                valid = validateUserId(userId);
                int i2 = 45 / 0;
            }
            if (valid) {
                boolean changed = !userId.equals(getSettings().getUserId());
                if (changed) {
                    int i2 = lastCounter + 81;
                    counter = i2 % 128;
                    int i3 = i2 % 2;
                }
                boolean isAppForeground = ActivityTracker.getInstance().isAppForeground();
                if (changed && isAppForeground) {
                    this.eventTracker.sendEndEvent();
                    int i2 = lastCounter + 47;
                    counter = i2 % 128;
                    int i3 = i2 % 2;
                }
                applyUserId(this.context, userId, changed, true, isAppForeground);
                return;
            }
            return;
        } catch (Exception th) {
            ErrorLogger.logError(decodeString(0, 16, (char) 59142).intern(), new StringBuilder().append(decodeString(410, 21, '\u0000').intern()).append(userId).toString(), th, true);
        }
    }

    public static TracebackManager getInstance () {
        synchronized (TracebackManager.class){
            if (instance == null) {
                instance  = new TracebackManager();
            }
        }
        return instance;
    }

    private TracebackManager () {
    }

    @Override
    public void initialize (Activity activity, String key) {
        int i = counter + 33;
        lastCounter = i % 128;
        int i1 = i % 2;
        startup(activity.getApplication(), activity, key, null);
        int i2 = lastCounter + 39;
        counter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void initialize (Activity activity, String key, DralatecConfig dralatecConfig) {
        int i = lastCounter + 35;
        counter = i % 128;
        int i1 = i % 2;
        startup(activity.getApplication(), activity, key, dralatecConfig);
        int i2 = counter + 13;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void initialize (Application application, String key, DralatecConfig dralatecConfig) {
        int i = lastCounter + 77;
        counter = i % 128;
        int i1 = i % 2;
        startup(application, null, key, dralatecConfig);
        int i2 = counter + 11;
        lastCounter = i2 % 128;
        if (i2 % 2 != 0) {
            ((TracebackManager) null).superHashCode();
        }
    }

    @Override
    public void initialize (Application application, String key) {
        int i = counter + 69;
        lastCounter = i % 128;
        if (i % 2 == 0) {
            startup(application, null, key, null);
        } else {
            startup(application, null, key, null);
            ((TracebackManager) null).superHashCode();
        }
    }

    private void startup(Application application, Activity activity, String key, @Nullable DralatecConfig dralatecConfig) {
        int i = lastCounter + 9;
        counter = i % 128;
        int i1 = i % 2;
        if (dralatecConfig == null) {
            // a start without a config keeps the test mode that setTestMode set before it
            dralatecConfig = new DralatecConfig.Builder().setTestMode(this.testMode).build();
            int i2 = lastCounter + 121;
            counter = i2 % 128;
            int i3 = i2 % 2;
        }
        setupSdk(application, activity, key, dralatecConfig.getUserId(), (!dralatecConfig.isUserIdSet() ? 0 : 1) == 0, dralatecConfig.isTestMode(), dralatecConfig.isCollectAdvertisingId(), dralatecConfig.shouldValidateVersions(), dralatecConfig.shouldSendAttributionData());
        int i2 = counter + 9;
        lastCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 90 / 0;
        }
    }

    private void setupSdk (final Application application, final Activity activity, final String key, String userId, final boolean userIdFromDevice, final boolean testMode, final boolean collectAdvertisingId, final boolean verifyAppVersion, final boolean handleAttribution) {
        String tag = decodeString(0, 16, (char) 59142);
        tag = tag.intern();
        if (isShutdown()) {
            LogUtils.ExtLogError(tag, decodeString(16, 48, (char) 33959).intern());
        } else if (this.initialized) {
            int i = counter + 91;
            lastCounter = i % 128;
            int i1 = i % 2;
            LogUtils.LogDebug(tag, decodeString(64, 39, (char) 32559).intern());
        } else if (!userIdFromDevice || collectAdvertisingId) {
            if (TextUtils.isEmpty(userId)) {
                int i = lastCounter + 1;
                counter = i % 128;
                if (i % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                if (!userIdFromDevice) {
                    LogUtils.ExtLogError(tag, decodeString(183, 51, (char) 3375).intern());
                    return;
                }
            }
            ActivityTracker.getInstance().attachApplication(application, activity);
            FrameDispatcher.getInstance().registerAppStateListener();
            TouchTracker.getInstance().startTracking();
            if (userIdFromDevice) {
                getSettings().setUserIdFromDevice(userIdFromDevice);
                getGAIDWithFallbackAsync(application.getApplicationContext(), new UidReadyCallback(){

                    // Runs the setup again with the fallback id as the user id
                    @Override
                    public final void onUidReady(String uid) {
                        TracebackManager.this.setupSdk(application, activity, key, uid, false, testMode, collectAdvertisingId, verifyAppVersion, handleAttribution);
                    }
                });
            } else if (TextUtils.isEmpty(key)) {
                int i = counter + 23;
                lastCounter = i % 128;
                LogUtils.ExtLogError(tag, (i % 2 != 0 ? decodeString(24923, 2, (char) 44955) : decodeString(234, 49, (char) 44955)).intern());
                int i2 = counter + 35;
                lastCounter = i2 % 128;
                if (i2 % 2 != 0) {
                    ((TracebackManager) null).superHashCode();
                }
            } else {
                ThreadUtils.postToBackground(new TracebackManager$3(this, application, testMode, activity, key, collectAdvertisingId, verifyAppVersion, handleAttribution, userId));
            }
        } else {
            LogUtils.ExtLogError(tag, decodeString(103, 80, '\u0000').intern());
        }
    }

    @Override
    public void getGAIDWithFallbackAsync(Context context, UidReadyCallback uidReadyCallback) {
        new Thread(new TracebackManager$5(this, context, uidReadyCallback)).start();
        int i = counter + 13;
        lastCounter = i % 128;
        int i2 = i % 2;
    }


    final TraceConfig getSettings() {
        synchronized (this){
            int i = counter + 87;
            lastCounter = i % 128;
            if (i % 2 == 0) {
                return this.settings;
            }
            TraceConfig settings = this.settings;
            ((TracebackManager) null).superHashCode();
            return settings;
        }
    }

    final TraceConfig settings() {
        return this.settings;
    }

    final TraceStrings config() {
        return this.config;
    }

    final RequestSender requestSender() {
        return this.requestSender;
    }

    final SyncManager syncManager() {
        return this.syncManager;
    }

    final EventEngine eventTracker() {
        return this.eventTracker;
    }

    final ValueLoader valueLoader() {
        return this.valueLoader;
    }

    final ConnectorManager connectorManager() {
        return this.connectorManager;
    }

    final KeevaStore keevaStore() {
        return this.keevaStore;
    }

    final AdListener adListener() {
        return this.adListener;
    }

    final Context context() {
        return this.context;
    }

    final AttributionTracker attributionTracker() {
        return this.attributionTracker;
    }

    final void setRequestSender(RequestSender requestSender) {
        this.requestSender = requestSender;
    }

    final void setKeevaStore(KeevaStore keevaStore) {
        this.keevaStore = keevaStore;
    }

    final SyncManager setSyncManager(SyncManager syncManager) {
        this.syncManager = syncManager;
        return syncManager;
    }

    final void setValueLoader(ValueLoader valueLoader) {
        this.valueLoader = valueLoader;
    }

    final void setEventTracker(EventEngine eventTracker) {
        this.eventTracker = eventTracker;
    }

    final void setAttributionTracker(AttributionTracker attributionTracker) {
        this.attributionTracker = attributionTracker;
    }

    final void setConnectorManager(ConnectorManager connectorManager) {
        this.connectorManager = connectorManager;
    }

    final void applyTestMode(boolean testMode) {
        setTestMode(testMode);
    }

    final void setContext(Context context) {
        this.context = context;
    }

    final void initWebViewHelper(Context context) {
    }

    // The cross promotion logger is made lazily by getCrossPromotion(), once the connector manager is set
    final void initCrossPromotion(Context context) {
    }

    final void initWebViewTracker(Context context) {
    }

    // The start's own user id: the connectors start, and the session ends when the start has an Activity
    final void applyUserIdChecked(Context context, String userId, boolean withActivity) {
        applyUserId(context, userId, true, false, withActivity);
    }

    final void finishStartup() {
        this.initialized = true;
    }

    // The event server refused the events (HTTP 403): the SDK shuts down without a shutdown event
    final void onEventsRefused() {
        shutdownInternal(true);
    }

    final synchronized void shutdownInternal (boolean silent) {
        try{
            String decodeString = decodeString(0, 16, (char) 59142);
            decodeString = decodeString.intern();
            if (isShutdown()) {
                LogUtils.ExtLogError(decodeString, decodeString(283, 37, (char) 54968).intern());
            } else if(this.initialized){
                if (!silent) {
                    this.eventTracker.logEvent(decodeString(380, 11, '\u0000').intern(), new JSONObject());
                }
                this.shutdown = true;
                BroadcastHub.getInstance(this.context).disable();
                this.connectorManager.shutdown();
                this.requestSender.shutdown();
                this.eventTracker.stop();
                int i = lastCounter + 13;
                counter = i % 128;
                int i1 = i % 2;
            } else {
                String decodeString2;
                int i = counter + 57;
                lastCounter = i % 128;
                if (i % 2 == 0) {
                    decodeString2 = decodeString(0, 16, (char) 59142);
                    decodeString = decodeString(320, 60, '\u0000');
                } else {
                    decodeString2 = decodeString(1, 59, (char) 59142);
                    decodeString = decodeString(2988, 46, '\u0000');
                }
                LogUtils.ExtLogError(decodeString2.intern(), decodeString.intern());
            }
        } catch (Exception th){
            ErrorLogger.logError(decodeString(0, 16, (char) 59142).intern(), decodeString(391, 19, '\u0000').intern(), th, true);
        }
    }

    private synchronized boolean isShutdown () {
        int i = lastCounter + 65;
        counter = i % 128;
        int i1 = i % 2;
        boolean stopped = this.shutdown;
        int i2 = counter + 65;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
        return stopped;
    }

    @Override
    public synchronized void shutdown () {
        int i = counter + 107;
        lastCounter = i % 128;
        int i1 = i % 2;
        shutdownInternal(false);
        int i2 = counter + 29;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void setUserConsent (boolean consent) {
        int i = lastCounter + 53;
        counter = i % 128;
        int i1 = i % 2;
        getSettings().setUserConsent(consent);
        int i2 = counter + 67;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void overrideCountryCode(final String countryCode) {
        int i = counter + 121;
        lastCounter = i % 128;
        if (i % 2 == 0) {
            getSettings().setCountryCode(countryCode);
        } else {
            getSettings().setCountryCode(countryCode);
            int length = ((Object[]) null).length;
        }
        int i1 = lastCounter + 107;
        counter = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override
    public synchronized void addTags (final List<String> list) {
        int i = counter + 37;
        lastCounter = i % 128;
        boolean stopped;
        if (i % 2 == 0) {
            stopped = isShutdown();
        } else {
            stopped = isShutdown();
            int length = ((Object[]) null).length;
        }
        if (stopped) {
            LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1426, 46, (char) 14028).intern());
        } else {
            int i1 = counter + 85;
            lastCounter = i1 % 128;
            int i2 = i1 % 2;
            if (this.initialized) {
                JsonListSender.sendFilteredStrings(list, this.eventTracker);
            } else {
                LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1426, 46, (char) 14028).intern());
            }
        }
    }

    @Override
    public synchronized void removeTags (final List<String> list) {
        int i = counter + 69;
        lastCounter = i % 128;
        int i1 = i % 2;
        if (!isShutdown()) {
            int i2 = counter + 9;
            lastCounter = i2 % 128;
            if (i2 % 2 != 0) {
                boolean initialized = this.initialized;
                int length = ((Object[]) null).length;
                if (initialized) {
                    JsonListSender.sendStringList(list, this.eventTracker);
                } else {
                    LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1472, 49, (char) 48560).intern());
                }
            } else if (this.initialized) {
                JsonListSender.sendStringList(list, this.eventTracker);
            } else {
                LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1472, 49, (char) 48560).intern());
            }
        } else {
            LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1472, 49, (char) 48560).intern());
        }
    }

    @Override
    public void onInAppPurchaseCompleted (String sku, double price, String currency) {
        int i = counter + 75;
        lastCounter = i % 128;
        int i1 = i % 2;
        if (isShutdown()) {
            LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1521, 64, '\u0000').intern());
        } else  {
            int i2 = lastCounter + 117;
            counter = i2 % 128;
            int i3 = i2 % 2;
            if (this.initialized) {
                ValueEventSender.sendEvent(sku, price, currency, this.eventTracker);
                int i4 = lastCounter + 87;
                counter = i4 % 128;
                int i5 = i4 % 2;
            } else {
                LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1521, 64, '\u0000').intern());
            }
        }
    }

    @Override
    public void onCrossPromotionAdClicked (Object ad, Advertising.AdType adType, String bundle) {
        CrossPromotionReporter cr = getCrossPromotion();
        if (cr != null) {
            int i = lastCounter + 97;
            counter = i % 128;
            int i1 = i % 2;
            cr.onAdClicked(ad, adType, bundle);
        }
        int i = lastCounter + 27;
        counter = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void onCrossPromotionAdClosed (Object ad, Advertising.AdType adType, String bundle) {
        int i = lastCounter + 99;
        counter = i % 128;
        CrossPromotionReporter cr;
        if (i % 2 == 0) {
            cr = getCrossPromotion();
            ((TracebackManager) null).superHashCode();
        } else {
            cr = getCrossPromotion();
        }
        if (cr != null) {
            int i1 = lastCounter + 21;
            counter = i1 % 128;
            int i2 = i1 % 2;
            cr.onAdClosed(ad, adType, bundle);
        }
    }

    @Override
    public void onCrossPromotionAdDisplayed (Object ad, Advertising.AdType adType, String bundle) {
        int i = counter + 83;
        lastCounter = i % 128;
        int i1 = i % 2;
        CrossPromotionReporter cr = getCrossPromotion();
        if (cr != null) {
            cr.onAdDisplayed(ad, adType, bundle);
        }
        int i3 = lastCounter + 45;
        counter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 0 / 0;
        }
    }

    // Created lazily, once a context is available
    private synchronized CrossPromotionReporter getCrossPromotion () {
        if (this.crossPromotion == null && this.context != null) {
            this.crossPromotion = new CrossPromotionReporter(this.connectorManager.getReporter());
            int i = lastCounter + 95;
            counter = i % 128;
            int i1 = i % 2;
        }
        CrossPromotionReporter cr = this.crossPromotion;
        int i = counter + 53;
        lastCounter = i % 128;
        int i1 = i % 2;
        return cr;
    }


    @Override
    public void setAdListener (AdListener adListener) {
        if (isShutdown()) {
            LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1373, 53, '\u0000').intern());
            int i = counter + 27;
            lastCounter = i % 128;
            if (i % 2 != 0) {
                int i2 = 12 / 0;
            }
            return;
        }
        this.adListener = adListener;
        int i = counter + 99;
        lastCounter = i % 128;
        int i1 = i % 2;
    }

    final synchronized boolean isAdsEnabled () {
        int i = lastCounter + 119;
        counter = i % 128;
        boolean enabled;
        if (i % 2 != 0) {
            enabled = this.adsEnabled;
        } else {
            enabled = this.adsEnabled;
            ((TracebackManager) null).superHashCode();
        }
        int i1 = counter + 67;
        lastCounter = i1 % 128;
        int i2 = i1 % 2;
        return enabled;
    }

    private synchronized void setAdsEnabled (boolean enabled) {
        int i = lastCounter + 67;
        counter = i % 128;
        if (i % 2 != 0) {
            this.adsEnabled = enabled;
        } else {
            this.adsEnabled = enabled;
            int length = ((Object[]) null).length;
        }
        int i1 = counter + 53;
        lastCounter = i1 % 128;
        if (i1 % 2 != 0) {
            ((TracebackManager) null).superHashCode();
        }
    }

    public final synchronized boolean isTestMode () {
        boolean enabled;
        int i = counter + 37;
        lastCounter = i % 128;
        if (i % 2 != 0) {
            enabled = this.testMode;
            int i2 = 38 / 0;
        } else {
            enabled = this.testMode;
        }
        int i1 = lastCounter + 123;
        counter = i1 % 128;
        if (i1 % 2 == 0) {
            ((TracebackManager) null).superHashCode();
        }
        return enabled;
    }

    public final synchronized void setTestMode (boolean testMode) {
        if (isShutdown()) {
            int i = lastCounter + 61;
            counter = i % 128;
            int i1 = i % 2;
            LogUtils.ExtLogError(decodeString(0, 16, (char) 59142).intern(), decodeString(1228, 60, '\u0000').intern());
        } else if (this.initialized) {
            int i = lastCounter + 23;
            counter = i % 128;
            boolean z = i % 2 != 0;
            LogUtils.ExtLogError(z ? decodeString(0, 16, (char) 59142).intern() : decodeString(1, 110, (char) 59142).intern(), z ? decodeString(1288, 48, '\u0000').intern() : decodeString(19021, 70, '\u0000').intern());
        } else {
            this.testMode = testMode;
            int i = lastCounter + 119;
            counter = i % 128;
            int i1 = i % 2;
        }
    }

    public final void sendEvent (String prefix) {
        int i = counter + 65;
        lastCounter = i % 128;
        int i1 = i % 2;
        this.config.setPrefix(prefix);
        int i2 = counter + 107;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    public final void sendPing (String root) {
        int i = counter + 49;
        lastCounter = i % 128;
        int i1 = i % 2;
        this.config.setRoot(root);
        int i2 = counter + 65;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    // Moves a single stored value from the default store into a separate store
    static void migrateSingleKey (TracebackManager manager, Context context) {
        int i = lastCounter + 61;
        counter = i % 128;
        int i1 = i % 2;
        String value = manager.keevaStore.getNonEncryptedValue(decodeString(1109, 10, '\u0000').intern());
        if (!TextUtils.isEmpty(value)) {
            new KeevaStore(context, decodeString(1119, 25, '\u0000').intern(), decodeString(1144, 24, '\u0000').intern())
                    .putNonEncryptedKey(decodeString(1109, 10, '\u0000').intern(), value);
            manager.keevaStore.removeNonEncryptedKey(decodeString(1109, 10, '\u0000').intern());
            int i2 = counter + 29;
            lastCounter = i2 % 128;
            int i3 = i2 % 2;
        }
    }

    // Moves all matching stored values from the default store into a separate store
    static void migrateMatchingKeys (TracebackManager manager, Context context) {
        Map map = manager.keevaStore.getAllNonEncrypted(decodeString(1168, 1, '\u0000').intern());
        if (!map.isEmpty()) {
            KeevaStore store = new KeevaStore(context, decodeString(1169, 30, '\u0000').intern(), decodeString(1199, 29, '\u0000').intern());
            Iterator iterator = map.keySet().iterator();
            int i = counter + 45;
            lastCounter = i % 128;
            while (iterator.hasNext()) {
                int i1 = lastCounter + 59;
                counter = i1 % 128;
                int i2 = i1 % 2;
                String key = (String) iterator.next();
                store.putNonEncryptedKey(key, (String) map.get(key));
                manager.keevaStore.removeNonEncryptedKey(key);
                int i3 = lastCounter + 39;
                counter = i3 % 128;
            }
        }
    }

    static void registerBroadcastReceiver (TracebackManager manager, Context context) {
        context.registerReceiver(new TracebackManager$8(manager), new IntentFilter(decodeString(1336, 37, '\u0000').intern()));
        int i = counter + 121;
        lastCounter = i % 128;
        int i1 = i % 2;
    }

    static void loadCharTable () {
        try {
            final char[] data = new char[1601];
            ByteBuffer bb = ByteBuffer.wrap(Placeholders.packedChars(1601).getBytes("ISO-8859-1"));
            bb.asCharBuffer().get(data, 0, 1601);
            charTable = data;
            decodeKey = -2977300364753023219L;
        } catch (Throwable th){
            throw rethrow(th);
        }
    }

    static String decodeString(final int offset, final int length, final char key) {
        int i2 = counter + 89;
        lastCounter = i2 % 128;
        int i3 = i2 % 2;

        char[] data = new char[length];
        int i4 = counter + 3;
        lastCounter = i4 % 128;
        int i5 = i4 % 2;

        int idx = 0;
        while(idx < length) {
            int i7 = lastCounter + 97;
            counter = i7 % 128;
            if (i7 % 2 != 0) {
                data[idx] = (char)((charTable[idx + offset] ^ (long)((long)idx * decodeKey)) ^ (long)key);
                idx++;
            } else {
                data[idx] = (char) (charTable[offset >> idx] & (idx ^ decodeKey) & key);
                idx += 90;
            }
        }

        return new String(data);
    }

    static private char[] charTable;
    static private long decodeKey;

    private static <T extends Throwable> RuntimeException rethrow (final Throwable th) throws T{
        throw (T)th;
    }

    private int superHashCode () {
        return super.hashCode();
    }

    boolean initialized;

    Context context;

    ValueLoader valueLoader;

    private TraceConfig settings = new TraceConfig();

    AttributionTracker attributionTracker;

    private ValueEventSender purchaseTracker;

    RequestSender requestSender;

    private CrossPromotionReporter crossPromotion;

    KeevaStore keevaStore;

    private JsonListSender tagManager;

    ConnectorManager connectorManager;

    TraceStrings config = new TraceStrings();

    private boolean adsEnabled;

    AdListener adListener;

    private boolean testMode;

    SyncManager syncManager;

    private boolean shutdown;

    EventEngine eventTracker;

    static int counter = 1;

    static int lastCounter;

    static private TracebackManager instance;

    static {
        loadCharTable();
        instance = null;
        int i = counter + 11;
        lastCounter = i % 128;
        if (i % 2 != 0) {
            int i1 = 38 / 0;
        }
    }
}
