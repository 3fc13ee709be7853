/*
 * Startup task that builds the manager's components in order and hands each one to the manager. It
 * applies the captured arguments, creates the request sender, key-value store, sync manager, value
 * loader, event engine, attribution tracker and connector manager, and registers callbacks on
 * them. It then applies the user id, sends the sync report, optionally starts attribution and
 * calls finishStartup. Later components read earlier ones back through the manager's getters, so
 * the order of steps matters. Any exception ends the sequence and is reported through ErrorLogger.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class TracebackManager$3 extends SafeRunnable {

    @Override
    public final void safeRun() {
        // One try covers the whole sequence, so a failure skips every later step and leaves the
        // manager only partly wired.
        try {
            LogUtils.LogDebug(
                decodeText(new int[]{ -911562968, 1182625423, 982586269, -294109007, 1661590303, 1129437610, 655594023, 1930193246 }, 16).intern(),
                decodeText(Placeholders.ints(14, 0), 25).intern()
            );

            // Enable broadcast hub
            Context appContext = this.application.getApplicationContext();
            BroadcastHub hub = BroadcastHub.getInstance(appContext);
            hub.enable();

            // Toggle test/production mode flag
            this.manager.applyTestMode(this.testMode);
            if (this.testMode) {
                LogUtils.ExtLogError(
                    decodeText(Placeholders.ints(8, 100), 16).intern(),
                    decodeText(Placeholders.ints(48, 200), 94).intern()
                );
            }

            // Load an optional class by name; its absence is ignored
            try {
                // Catching Throwable also absorbs linkage errors and failures in that class's
                // static initializer, so none of them stops startup.
                Class.forName(decodeText(Placeholders.ints(10, 300), 20).intern());
            } catch (Throwable t) {
            }

            DeviceInfo.putScreenMetrics(this.activity);

            // Persist user identity and feature toggles
            this.manager.settings().setAppKey(this.appKey);
            this.manager.settings().setCollectAdvertisingId(this.collectAdvertisingId);
            this.manager.settings().setValidateVersions(this.validateVersions);
            this.manager.settings().setSendAttributionData(this.sendAttributionData);

            appContext = this.application.getApplicationContext();

            // This context is what later callbacks read through manager.context(), for example
            // when building payloads and broadcasting test events.
            this.manager.setContext(appContext);

            // Set up error reporter
            this.manager.setRequestSender(new RequestSender(appContext));

            // Initialize key-value store
            String keevaSecret = new String(new char[] { });
            KeevaStore keeva = new KeevaStore(appContext, TraceStrings.getSharedKey(), keevaSecret);
            // The store is kept on the manager so later tasks can read and write values through
            // keevaStore().
            this.manager.setKeevaStore(keeva);

            // Create sync coordinator
            SyncManager syncMgr = this.manager.setSyncManager(new SyncManager(
                appContext,
                this.manager.requestSender(),
                this.manager.config(),
                this.manager.settings(),
                this.manager.isTestMode()
            ));

            // Build value retrieval service
            this.manager.setValueLoader(new ValueLoader(
                appContext,
                syncMgr,
                this.manager.requestSender(),
                this.manager.config().getRoot()
            ));
            // The value loader is built just above because submitPayload needs it; the callback
            // pushes config to the connector manager and tracker once the result is ready.
            syncMgr.submitPayload(this.manager.valueLoader(), new TracebackManager$3$1(this));

            // Listen for sync results
            syncMgr.addListener(new TracebackManager$3$2(this), true);

            // Initialize WebView field value bridge
            WebViewHelper.setFieldConfig(this.manager.syncManager().buildSettings());
            // The field config is set from the current sync settings just before the WebView
            // helper is initialised.
            this.manager.initWebViewHelper(appContext);

            // Start event engine
            this.manager.setEventTracker(new EventEngine(
                appContext,
                this.manager.settings(),
                this.manager.config(),
                this.activity != null
            ));
            ServerConfig initReq = this.manager.syncManager().getRequest(this.manager.isTestMode());
            // The initial tracker state comes from the sync manager's current request, using the
            // same false flag as the first-result callback.
            this.manager.eventTracker().updateState(initReq, false);

            // Route test events through local event manager
            if (this.manager.isTestMode()) {
                // Only in test mode is each generated event forwarded as a local broadcast.
                this.manager.eventTracker().addListener(new TracebackManager$3$5(this));
            }

            // Registers the callback that calls manager.onEventsRefused when the pending item
            // completes.
            this.manager.eventTracker().addPendingItem(new TracebackManager$3$4(this));

            AttributionTrackerFactory trackerFactory = new AttributionTrackerFactory();
            // The factory receives the event tracker, so this has to come after the EventEngine is
            // set.
            this.manager.setAttributionTracker(trackerFactory.create(appContext, this.manager.eventTracker()));

            this.manager.initCrossPromotion(appContext);

            // Create promotion handler
            this.manager.setConnectorManager(new ConnectorManager(
                appContext,
                syncMgr,
                this.manager.valueLoader(),
                this.manager.eventTracker(),
                this.validateVersions
            ));

            // Errors logged from now on become error events of the SDK
            ErrorLogger.setErrorReporter(this.manager.connectorManager().getReporter());

            // Propagate ad lifecycle events to public listener
            this.manager.connectorManager().addAdListener(new TracebackManager$3$3(this));

            // Debug log that appends the configured scheme to a fixed message.
            LogUtils.LogDebug(
                decodeText(new int[]{ -911562968, 1182625423, 982586269, -294109007, 1661590303, 1129437610, 655594023, 1930193246 }, 16).intern(),
                new StringBuilder("").append(decodeText(Placeholders.ints(18, 400), 34).intern())
                    .append(this.manager.config().getScheme())
                    .toString()
            );

            // The activity is preferred when one was given; withActivity tells applyUserIdChecked
            // which kind of context it received.
            Context resolveCtx = (this.activity != null) ? this.activity : appContext;
            boolean withActivity = this.activity != null;
            this.manager.applyUserIdChecked(resolveCtx, this.userId, withActivity);
            // The report is sent after the user id is applied.
            this.manager.syncManager().sendReport();

            if (this.sendAttributionData) {
                // Attribution only starts when the flag is true; the same flag was stored in
                // settings above.
                this.manager.attributionTracker().start(appContext);
            }

            // Initialize web view tracking bridge
            this.manager.initWebViewTracker(appContext);

            // Reached only when no step has thrown, so startup is marked finished only after full
            // wiring.
            this.manager.finishStartup();

        } catch (Exception ex) {
            // Failure path: the exception is logged with the flag set to true, and finishStartup
            // is not called.
            ErrorLogger.logError(
                decodeText(Placeholders.ints(8, 500), 16).intern(),
                decodeText(Placeholders.ints(18, 600), 35).intern(),
                ex,
                true
            );
        }
    }

    /**
     * Shared table; decodeText works on a fresh clone on each call, so processBlock receives the
     * same starting table every time.
     */
    private static int[] keyTable = Placeholders.ints(18, 700);
    private static int flowState = 0, flowIndex = 1;

    /**
     * Turns each pair of ints into four chars through one processBlock call and returns the first
     * outputLength chars. An array of n ints yields 2n chars, so the 8-int array above gives 16
     * chars and outputLength 16 keeps all of them. The array length must be even and outputLength
     * at most 2n.
     */
    private static String decodeText(int[] sourceTable, int outputLength) {
        flowState = (flowIndex + 59) % 128;
        char[] outputBuffer = new char[4];
        char[] destinationBuffer = new char[(sourceTable.length << 1)];
        int[] keyTableClone = keyTable.clone();
        for (int blockIndex = 0; blockIndex < sourceTable.length; blockIndex += 2) {
            // Each int gives two chars, its high 16 bits and then its low 16 bits; for example
            // 0x00410042 gives 'A' and 'B'.
            outputBuffer[0] = (char) (sourceTable[blockIndex] >> 16);
            outputBuffer[1] = (char) sourceTable[blockIndex];
            outputBuffer[2] = (char) (sourceTable[blockIndex + 1] >> 16);
            outputBuffer[3] = (char) sourceTable[blockIndex + 1];
            BlockCipher.processBlock(outputBuffer, keyTableClone, false);
            // The ints at i and i+1 fill chars 2i to 2i+3 of the output.
            destinationBuffer[(blockIndex << 1)] = outputBuffer[0];
            destinationBuffer[(blockIndex << 1) + 1] = outputBuffer[1];
            destinationBuffer[(blockIndex << 1) + 2] = outputBuffer[2];
            destinationBuffer[(blockIndex << 1) + 3] = outputBuffer[3];
            flowState = (flowIndex + 57) % 128;
        }
        return new String(destinationBuffer, 0, outputLength);
    }

    // Field definitions
    private Application application;
    private boolean testMode;
    private Activity activity;
    private String appKey;
    private boolean collectAdvertisingId;
    private boolean validateVersions;
    private boolean sendAttributionData;
    private String userId;

    /**
     * Captures the startup arguments; safeRun reads them all once, when the task runs.
     */
    TracebackManager$3(TracebackManager manager, Application application, boolean testMode, Activity activity, String appKey, boolean collectAdvertisingId, boolean validateVersions, boolean sendAttributionData, String userId) {
        super();
        // Stores all constructor params
        this.manager = manager;
        this.application = application;
        this.testMode = testMode;
        this.activity = activity;
        this.appKey = appKey;
        this.collectAdvertisingId = collectAdvertisingId;
        this.validateVersions = validateVersions;
        this.sendAttributionData = sendAttributionData;
        this.userId = userId;
    }

    /**
     * Nested callbacks reach the manager through parent.manager.
     */
    final TracebackManager manager;

}
