/*
 * Records analytics events, keeps them in a persistent queue and uploads them in batches from a
 * background handler thread. The constructor advances a stored session counter, creates or reuses
 * a stored default id, builds the dispatcher, sender, time syncer and handler thread, and hooks
 * connectivity and app foreground/background changes. An event goes from recordEvent through
 * dispatcher.postEvent and storeEvent (queue, then listeners on the main thread) to
 * scheduleUpdate, which later runs syncAppData, fetchEvents and sendBatch; stored events are
 * removed after a 2xx reply or when their title is in the server's tag list. The active and
 * sending flags, the listener lists and the current ServerConfig are shared across threads and
 * accessed under this object's lock. Nothing is uploaded until resume() sets active and a user id
 * is configured.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.events.EventDispatcher.EventListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records analytics events, keeps them in a local queue and sends them to the server in batches.
 */
public final class EventEngine
{
    /**
     * Generic callback interface for getting a JSONObject
     */
    interface Callback
    {
        /**
         * Callback signature
         *
         * @param json The Json object being returned
         */
        void onReady(JSONObject json);
    }

    /**
     * Source chars and key read by decode(char, int, int); each call reads length chars starting
     * at offset, so offset plus length must stay within this array.
     */
    private static char[] encodedChars = Placeholders.chars(359);
    private static long decodeKey = -8550680876522352823L;

    /**
     * The application context
     */
    private Context appContext;

    /**
     * A handler for posting delayed sync attempts on a background thread
     */
    Handler handler;

    /**
     * Responsible for retrieving metadata about installed applications
     */
    private InstalledPackages appInfoLoader;

    /**
     * Responsible for generating analytic events
     */
    private EventDispatcher dispatcher;

    /**
     * Sends the reports and owns the connectivity monitor, whose state is attached to events and
     * whose listener schedules syncs on reconnect.
     */
    RequestSender requestSender;

    /**
     * The handler installed before this engine; the crash handler passes each uncaught exception
     * on to it after closing the session, so the app's earlier crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The local queue of stored events
     */
    EventQueue store;

    /**
     * Merged into each new record, each outgoing event and each request body, and given new
     * baselines by updateState when the state is old.
     */
    TimeSyncer timeSyncer;

    /**
     * Kept so stop() can remove this same listener from the connectivity monitor.
     */
    private ConnectCallback backgroundListener;

    /**
     * Value indicating if the queue is currently syncing
     */
    private boolean sending;

    /**
     * Specifies whether this tracker is actively syncing events
     */
    private boolean active;

    /**
     * Guarded by this object's lock; storeEvent copies it under the lock before notifying on the
     * main thread.
     */
    List<EventListener> listeners = new ArrayList<EventListener>();

    /**
     * Config items provided from the server
     */
    private ServerConfig state;

    /**
     * Set by closeSession and cleared on every foreground return, so at most one start event
     * follows each close; it starts false in debug mode.
     */
    private boolean startEventPending;

    /**
     * Run on the main thread each time a batch upload gets HTTP 403; the list isn't cleared
     * afterwards, so the same items run again on a later 403.
     */
    List<KeevaStore.VoidCallback> pendingItems = new ArrayList<KeevaStore.VoidCallback>();

    /**
     * Turns the events path from the current state into the full upload URL in sendBatch.
     */
    TraceStrings strings;

    /**
     * Constructor
     *
     * @param context The application context
     * @param config  Basic configurations
     * @param strings Used to build the request urls
     * @param debug   If false, a start event is sent the next time the app returns to foreground
     */
    public EventEngine(final Context context,
                         final TraceConfig config,
                         TraceStrings strings,
                         boolean debug)
    {
        // Read before the new handler is installed so the new one can chain to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                // Logs the crash, then closes the session, which asks for an end event and
                // reschedules a sync, before handing the exception to the previous handler.
                ErrorLogger.logWithCaller(
                        CrashMessages.decode(2066072408, (byte) 0, -437522543, -11, (short) 0).intern(),
                        CrashMessages.decode(2066072424, (byte) 0, -437522541, -11, (short) 0).intern(),
                        CrashMessages.decode(2066072442, (byte) 0, -437522542, -11, (short) 0).intern(),
                        ex);
                closeSession();
                defaultHandler.uncaughtException(thread, ex);
            }
        };
        // Process-wide: this handler now serves every thread that has none of its own.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        this.strings = strings;

        appContext = context;
        appInfoLoader = new InstalledPackages(context);

        KeevaStore keyStore = new KeevaStore(context, decode('\0', 25, 0).intern(),
                                             decode('\u9ae6', 24, 25).intern());
        store = new EventQueue(decode('\u7949', 8, 49).intern(), decode('\0', 6, 57).intern(), keyStore);
        // The session number is 1 on the first run, otherwise the stored value plus one, e.g.
        // stored "4" gives 5; it's written back at once so the next engine gets 6. A stored value
        // that isn't an integer makes parseInt throw out of the constructor.
        int sessionNumber = 1;
        String lastNumber = keyStore.getNonEncryptedValue(decode('\0', 10, 305).intern());
        if (!TextUtils.isEmpty(lastNumber))
        {
            sessionNumber = Integer.parseInt(lastNumber) + 1;
        }
        keyStore.putNonEncryptedKey(decode('\0', 10, 305).intern(), String.valueOf(sessionNumber));
        // The default id is a random UUID created on the first run and read back from storage on
        // every later run.
        String defaultId = keyStore.getNonEncryptedValue(decode('\0', 16, 315).intern());
        if (TextUtils.isEmpty(defaultId))
        {
            defaultId = UUID.randomUUID().toString();
            keyStore.putNonEncryptedKey(decode('\0', 16, 315).intern(), defaultId);
        }

        dispatcher = new EventDispatcher(context, config, sessionNumber, defaultId);
        requestSender = new RequestSender(context);
        // Uploads stay off until resume() is called, even though a sync is scheduled below.
        active = false;
        // Default config used until updateState supplies the server's values.
        state = new ServerConfig();

        // Delayed sync attempts run on this dedicated looper thread, not on the main thread.
        HandlerThread thread = new HandlerThread(decode('\0', 14, 63).intern());
        thread.start();
        this.handler = new Handler(thread.getLooper());
        timeSyncer = new TimeSyncer(context, sessionNumber);
        // In debug mode the first foreground return sends no start event.
        startEventPending = !debug;

        // Immediate first attempt; syncAppData returns at once while active is still false.
        scheduleUpdate(true);
        // Each reconnect schedules a sync with the normal delay, or at once if a full batch is
        // waiting.
        backgroundListener = new ConnectCallback()
        {
            @Override
            public void onConnected()
            {
                scheduleUpdate(false);
            }
        };
        requestSender.getConnectivity().addListener(backgroundListener);

        // Backgrounding closes the session; foregrounding sends a start event only when one is
        // pending.
        ActivityTracker.getInstance().addListener(new ActivityLifecycleAdapter()
        {
            @Override
            public void onAppSentToBackground(Activity activity)
            {
                closeSession();
            }

            @Override
            public void onAppReturnedToForeground(Activity activity)
            {
                if (startEventPending)
                {
                    sendStartEvent();
                }
                startEventPending = false;
            }
        });
    }

    /**
     * Replaces the config under the lock; only when isOld is true does the time syncer also reload
     * its baselines from it, posted to the main thread.
     */
    public synchronized void updateState(final ServerConfig state, boolean isOld)
    {
        this.state = state;
        if (isOld)
        {
            ThreadUtils.runOnMainThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    timeSyncer.loadBaselines(state);
                }
            });
        }
    }

    /**
     * This sets active to false and stops all pending sync attempts
     */
    public synchronized void stop()
    {
        active = false;
        if (handler != null)
        {
            // Drops every queued sync attempt and any other message on the handler thread.
            handler.removeCallbacksAndMessages(null);
        }
        requestSender.shutdown();
        // Removing the listener means reconnects no longer schedule syncs.
        if (backgroundListener != null)
        {
            requestSender.getConnectivity().removeListener(backgroundListener);
        }
    }

    /**
     * Marks the engine active and schedules an immediate sync; this is what lets syncAppData get
     * past its first check.
     */
    public synchronized void resume()
    {
        active = true;
        scheduleUpdate(true);
    }

    /**
     * This adds a listener for events
     *
     * @param listener A listener to be called when events are generated
     */
    public synchronized void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Items added here run on the main thread whenever the server answers a batch upload with 403.
     */
    public synchronized void addPendingItem(KeevaStore.VoidCallback item)
    {
        pendingItems.add(item);
    }

    /**
     * Nothing is recorded directly here; the work goes to the installed-app loader with a callback
     * chain that wraps this engine and an end-event callback.
     */
    public void sendEndEvent()
    {
        InstalledPackages.AppListCallback callback = new AppInfoCallback(this, new EndEventCallback(this));
        appInfoLoader.listInstalledApps(callback);
    }

    /**
     * Same path as sendEndEvent, with a start-event callback at the end of the chain.
     */
    public void sendStartEvent()
    {
        InstalledPackages.AppListCallback callback = new AppInfoCallback(this, new StartEventCallback(this));
        appInfoLoader.listInstalledApps(callback);
    }

    /**
     * This closes the session and sets startEventPending to true so that a start event is sent
     * the next time the app returns to foreground
     */
    public void closeSession()
    {
        // The pending flag is set before the end event is requested, so the next foreground return
        // sends a new start event.
        try
        {
            startEventPending = true;
            sendEndEvent();
            // Drops any delayed attempt and posts an immediate one, holding the same lock
            // scheduleUpdate takes (the lock is reentrant).
            synchronized (EventEngine.this)
            {
                if (handler != null)
                {
                    handler.removeCallbacksAndMessages(null);
                }
                scheduleUpdate(true);
            }
        }
        catch (Exception ex)
        {
            // Errors are logged, not thrown, because this also runs inside the crash handler and
            // the background listener.
            ErrorLogger.logError(decode('\0', 16, 77).intern(), decode('\0', 26, 93).intern(), ex, false);
        }
    }

    /**
     * This generates an event JSON object
     *
     * @param tag     The log tag
     * @param message The logged message
     * @param caller  Where it was logged
     * @param details Optional value (a stack trace or a JSON text), only added when not empty
     * @param params  Event-specific metadata merged into the result
     *
     * @return The generated JSON object
     */
    public static JSONObject buildEventJson(String tag, String message, String caller, String details,
                                            JSONObject params)
    {
        // Tag, message and caller are put first, then optional details, and params are merged
        // last. A JSONException is logged and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        try
        {
            json.put(decode('\0', 5, 119).intern(), tag);
            json.put(decode('\ua9bb', 5, 124).intern(), message);
            json.put(decode('\u2ba0', 6, 129).intern(), caller);
            // Null or empty details are left out rather than stored as an empty value.
            if (!TextUtils.isEmpty(details))
            {
                json.put(decode('\u7972', 5, 135).intern(), details);
            }
            if (params != null)
            {
                JsonUtils.mergeJson(json, params);
            }
        }
        catch (JSONException ex)
        {
            LogUtils.LogError(decode('\0', 16, 77).intern(), decode('\u4bc0', 26, 140).intern(), ex);
        }
        return json;
    }

    /**
     * This records an event without extra data
     *
     * @param name   The event name
     * @param params Event specific metadata
     */
    public void logEvent(String name, JSONObject params)
    {
        // Same as recordEvent with null extras.
        recordEvent(name, params, null);
    }

    /**
     * This creates an analytics event record, stores it and broadcasts it to listeners
     *
     * @param name   The event name i.e: the type
     * @param params The generated event metadata
     * @param extras Any extra data
     */
    public void recordEvent(String name, JSONObject params, JSONObject extras)
    {
        LogUtils.LogDebug(decode('\0', 16, 77).intern(),
                          decode('\ud423', 22, 166).intern() + name + decode('\0', 17, 188).intern(), params);
        try
        {
            // Event names listed in the server's routes are dropped before anything is built or
            // stored.
            if (getState().getRoutes().contains(name))
            {
                LogUtils.LogDebug(decode('\0', 16, 77).intern(),
                                  decode('\0', 29, 205).intern() + name + decode('\ua81a', 21, 234).intern());
                return;
            }
            LogUtils.LogDebug(decode('\0', 16, 77).intern(), decode('\0', 32, 255).intern() + name);
            // The dispatcher builds the record with the current connection state; its callback
            // merges time data, stores the record and then schedules a non-immediate sync.
            dispatcher.postEvent(name, params, extras, requestSender.getConnectivity().isConnected(),
                             new EventDispatcher.EventListener()
                             {
                                 @Override
                                 public void onEventGenerated(JSONObject record)
                                 {
                                     timeSyncer.mergeJson(record);
                                     storeEvent(record, new SafeRunnable()
                                     {
                                         @Override
                                         public void safeRun()
                                         {
                                             scheduleUpdate(false);
                                         }
                                     });
                                 }
                             });
        }
        catch (Exception ex)
        {
            ErrorLogger.logError(decode('\0', 16, 77).intern(), decode('\0', 18, 287).intern(), ex, false);
        }
    }

    /**
     * This saves a generated event to the queue and notifies the listeners
     *
     * @param record  The generated event
     * @param onSaved Run after the event was handed to the queue
     */
    private void storeEvent(JSONObject record, SafeRunnable onSaved)
    {
        // Keys named in the server's header list are stripped from the record before it is wrapped
        // and stored.
        for (String key : getState().getHeaders())
        {
            record.remove(key);
        }
        // The wrapped record is passed the server's max length through store(...) before the queue
        // receives it.
        TraceRecord entry = new TraceRecord(EventQueue.fromJson(record));
        entry.store(getState().getMaxLength());
        store.storeEvent(entry.getRecord(), onSaved);
        final JSONObject event = entry.getJson();
        final List<EventListener> listenersCopy;
        // Snapshot taken under the lock so addListener can't change the list while the main thread
        // iterates over it.
        synchronized (this)
        {
            listenersCopy = new ArrayList<EventListener>(listeners);
        }
        ThreadUtils.runOnMainThread(new SafeRunnable()
        {
            @Override
            public void safeRun()
            {
                for (EventListener listener : listenersCopy)
                {
                    listener.onEventGenerated(event);
                }
            }
        });
        // Posted after the listener notification, so on the main thread the listeners see the
        // event before the follow-up sync is scheduled.
        ThreadUtils.runOnMainThread(onSaved);
    }

    /**
     * @return The value of the isSending flag
     */
    private synchronized boolean isSending()
    {
        return sending;
    }

    /**
     * @param value Sets the value of the isSending flag
     */
    synchronized void setSending(boolean value)
    {
        sending = value;
    }

    /**
     * @return This object's current state
     */
    synchronized ServerConfig getState()
    {
        return state;
    }

    /**
     * @return True if the object is marked as actively syncing events
     */
    private synchronized boolean isActive()
    {
        return active;
    }

    /**
     * This counts the stored events and schedules the next sync attempt
     *
     * @param immediate If true, the sync isn't delayed
     */
    synchronized void scheduleUpdate(final boolean immediate)
    {
        // Counts stored events first; in the count callback all pending handler work is removed
        // and one new attempt posted, so only one sync waits at a time. The delay is 0 when
        // immediate is true or the count has reached the batch size, otherwise getSyncDelay(),
        // e.g. batch size 50 and 12 stored events wait the normal delay.
        store.countEvents(new EventQueue.CountCallback()
        {
            @Override
            public void onCount(int count)
            {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new SafeRunnable()
                {
                    @Override
                    public void safeRun()
                    {
                        try
                        {
                            syncAppData();
                        }
                        catch (Throwable ex)
                        {
                            // Any throwable from the sync is logged and the sending flag reset, so
                            // later attempts aren't blocked.
                            LogUtils.LogError(SyncMessages.decode(Placeholders.text(3, 1), 0, Placeholders.text(4, 4), '\u914b', Placeholders.text(16, 8)).intern(),
                                              SyncMessages.decode(Placeholders.text(3, 24), 1373313363, Placeholders.text(4, 27), '\u3c4a', Placeholders.text(24, 31)).intern(),
                                              ex);
                            setSending(false);
                        }
                    }
                }, !isBatchFull(count) && !immediate ? getSyncDelay() : 0L);
            }
        });
    }

    /**
     * This sends the current stored events to the server
     */
    synchronized void syncAppData()
    {
        // Returns when inactive, when no user id is set, or while a previous sync is running;
        // since the check and the flag set happen under one lock, two attempts can't both pass.
        if (!isActive() || TextUtils.isEmpty(dispatcher.getConfig().getUserId()) || isSending())
        {
            return;
        }
        setSending(true);
        LogUtils.LogDebug(decode('\0', 16, 77).intern(), decode('\0', 25, 331).intern());
        // Acts both as the queue's load callback and as the response callback of sendBatch; each
        // path here clears the sending flag directly or hands that to onResponse or onFailure.
        final class SyncCallback implements ResponseCallback, EventQueue.EventsCallback
        {
            private EventEngine tracker;

            SyncCallback(EventEngine tracker)
            {
                this.tracker = tracker;
            }

            @Override
            public void onEventsLoaded(List<EventEnvelope> records)
            {
                try
                {
                    if (records == null || records.isEmpty())
                    {
                        tracker.setSending(false);
                        return;
                    }
                    // The priority queue orders the records by TraceRecord's natural ordering, so
                    // they are polled in that order rather than in load order.
                    Queue<TraceRecord> queue = new PriorityQueue<TraceRecord>();
                    for (EventEnvelope envelope : records)
                    {
                        queue.add(new TraceRecord(envelope));
                    }
                    List<TraceRecord> details = new ArrayList<TraceRecord>();
                    TraceRecord entry = queue.poll();
                    while (entry != null)
                    {
                        // Records whose title is in the server's tag list are deleted from the
                        // store instead of being sent.
                        if (tracker.shouldSend(entry))
                        {
                            // A record with an empty label gets the current user id through
                            // setTitle before it is sent.
                            if (TextUtils.isEmpty(entry.getLabel()))
                            {
                                entry.setTitle(tracker.dispatcher.getConfig().getUserId());
                            }
                            details.add(entry);
                        }
                        else
                        {
                            tracker.store.removeEvent(entry.getRecord());
                        }
                        entry = queue.poll();
                    }
                    if (!details.isEmpty())
                    {
                        // This callback is passed on, so the upload result is what ends the sync.
                        tracker.sendBatch(details, this);
                    }
                    else
                    {
                        tracker.setSending(false);
                    }
                }
                catch (Exception ex)
                {
                    tracker.setSending(false);
                }
            }

            @Override
            public void onResponse(HttpResponse record)
            {
                tracker.setSending(false);
                // After a successful upload another sync runs at once only if a full batch is
                // still stored; otherwise it waits the normal delay.
                tracker.scheduleUpdate(false);
            }

            @Override
            public void onFailure(HttpResponse record, String message)
            {
                // On failure the events stay stored and nothing is rescheduled; the next new
                // event, reconnect or session close tries again.
                tracker.setSending(false);
            }
        }
        // getMaxRetryCount serves as the number of events fetched per batch, the same limit
        // isBatchFull compares against.
        store.fetchEvents(getState().getMaxRetryCount(), new SyncCallback(this));
    }

    /**
     * True when the count reaches the per-batch limit, e.g. limit 50 with 50 stored events syncs
     * without delay.
     */
    private boolean isBatchFull(int count)
    {
        return count >= getState().getMaxRetryCount();
    }

    /**
     * Delay in milliseconds for postDelayed: 100 in test mode or with no state, otherwise the
     * server's timeout value.
     */
    private int getSyncDelay()
    {
        if (getState() != null)
        {
            if (getState().isTestMode())
            {
                return 100;
            }
            return getState().getTimeoutMillis();
        }
        return 100;
    }

    /**
     * An entry is sent unless its title appears in the server's tag list.
     */
    private boolean shouldSend(TraceRecord entry)
    {
        return !getState().getTags().contains(entry.getTitle());
    }

    /**
     * This sends a batch of stored events and removes them from the queue when the server accepts them
     *
     * @param records  The events to send
     * @param callback Notified with the outcome of the request
     */
    private void sendBatch(final List<TraceRecord> records, final ResponseCallback callback)
    {
        // Builds one JSON array from all records; the records are removed only after a 2xx reply.
        final JSONArray array = new JSONArray();
        Iterator<TraceRecord> iterator = records.iterator();
        while (iterator.hasNext())
        {
            TraceRecord entry = iterator.next();
            JSONObject event = entry.getJson();
            // An event lacking this key gets it filled from Constants.TIMESTAMP_KEY; optLong gives
            // 0 when that is missing too.
            if (!event.has(decode('\0', 3, 356).intern()))
            {
                try
                {
                    event.put(decode('\0', 3, 356).intern(), event.optLong(Constants.TIMESTAMP_KEY));
                }
                catch (JSONException ignored)
                {
                }
            }
            // events changed by the time syncer are saved again
            if (timeSyncer.mergeJson(event))
            {
                // Saved with a null callback, so re-saving doesn't schedule another sync.
                store.storeEvent(entry.getRecord(), null);
            }
            array.put(event);
        }
        // The dispatcher turns the whole array into one request body, which gets time data merged
        // and is sent to the path built from the current state.
        dispatcher.postEvents(array, requestSender.getConnectivity().isConnected(), new EventDispatcher.EventListener()
        {
            @Override
            public void onEventGenerated(JSONObject data)
            {
                timeSyncer.mergeJson(data);
                requestSender.sendReport(strings.buildPath(getEventsPath()), data, new ResponseCallback()
                {
                    @Override
                    public void onResponse(final HttpResponse record)
                    {
                        // Only 200 to 299 counts as success: e.g. 204 removes the batch, 403 runs
                        // the pending items and 500 is only logged; both non-2xx cases keep the
                        // events.
                        final int status = record.getStatus().getCode();
                        final String body = record.getBody();
                        boolean result;
                        if (status >= 200 && status <= 299)
                        {
                            result = true;
                            LogUtils.LogDebug(ResponseMessages.decode(Placeholders.text(4, 1)).intern(),
                                              ResponseMessages.decode(Placeholders.text(6, 2)).intern(), array);
                        }
                        else
                        {
                            if (status == HttpURLConnection.HTTP_FORBIDDEN)
                            {
                                // Locked because addPendingItem can change pendingItems; each item
                                // itself runs later on the main thread.
                                synchronized (EventEngine.this)
                                {
                                    for (final KeevaStore.VoidCallback item : pendingItems)
                                    {
                                        ThreadUtils.runOnMainThread(new SafeRunnable()
                                        {
                                            @Override
                                            public void safeRun()
                                            {
                                                item.onDone();
                                            }
                                        });
                                    }
                                }
                            }
                            else
                            {
                                LogUtils.LogDebug(ResponseMessages.decode(Placeholders.text(8, 3)).intern(),
                                                  ResponseMessages.decode(Placeholders.text(10, 4)).intern() + status +
                                                          ResponseMessages.decode(Placeholders.text(12, 5)).intern() + body);
                            }
                            result = false;
                        }
                        if (result)
                        {
                            // Removal of each sent record is requested before the caller hears of
                            // success, so the sync that onResponse schedules works on the
                            // remaining events.
                            for (TraceRecord entry : records)
                            {
                                store.removeEvent(entry.getRecord());
                            }
                            ThreadUtils.runOnMainThread(new SafeRunnable()
                            {
                                @Override
                                public void safeRun()
                                {
                                    callback.onResponse(record);
                                }
                            });
                            return;
                        }
                        // The failure message carries both the status and the response body.
                        ThreadUtils.runOnMainThread(new SafeRunnable()
                        {
                            @Override
                            public void safeRun()
                            {
                                callback.onFailure(record, FailureMessages.decode(Placeholders.text(10, 1)).intern() + status +
                                        FailureMessages.decode(Placeholders.text(12, 11)).intern() + body);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final HttpResponse record, final String message)
                    {
                        // Transport failures are passed on unchanged, posted to the main thread
                        // like the other outcomes.
                        ThreadUtils.runOnMainThread(new SafeRunnable()
                        {
                            @Override
                            public void safeRun()
                            {
                                callback.onFailure(record, message);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Test mode uses the state's token as the events path, otherwise the endpoint; both come from
     * the current state.
     */
    private String getEventsPath()
    {
        if (getState().isTestMode())
        {
            return getState().getToken();
        }
        return getState().getEndpoint();
    }

    /**
     * Decodes an obfuscated string constant
     */
    private static String decode(char mask, int length, int offset)
    {
        // Output char i is encodedChars[offset + i] XOR (i * decodeKey) XOR mask, cut to 16 bits;
        // for i = 0 the key term is 0, so the first char depends only on the source and the mask.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    /**
     * Decodes the obfuscated strings reported for uncaught exceptions
     */
    private static final class CrashMessages
    {
        private static short[] shortTable;
        private static byte[] byteTable = Placeholders.bytes(44, 0, 16, 34);
        private static int baseBias = 437522626;
        private static int lengthBias = 10;
        private static int indexBias = -2066072408;

        static String decode(int offset, byte mask, int base, int lengthDelta, short shift)
        {
            StringBuilder builder = new StringBuilder();
            // The length is lengthDelta plus lengthBias; the callers pass -11, giving -1, which
            // makes the length come from the table.
            int length = lengthDelta + lengthBias;
            boolean lengthFromTable = length == -1;
            if (lengthFromTable)
            {
                byte[] bytes = byteTable;
                if (bytes != null)
                {
                    // The table index is offset plus indexBias; the callers' offsets 2066072408,
                    // 2066072424 and 2066072442 give indices 0, 16 and 34.
                    length = (byte) (bytes[indexBias + offset] + lengthBias);
                }
                else
                {
                    length = (short) (shortTable[indexBias + offset] + lengthBias);
                }
            }
            if (length > 0)
            {
                // The first char comes from base plus baseBias; each next char adds (table entry
                // plus shift) XOR mask to the previous char while the index moves downward through
                // the table.
                int index = offset + length - 2 + indexBias + (lengthFromTable ? 1 : 0);
                char current = (char) (base + baseBias);
                builder.append(current);
                for (int i = 1; i < length; i++)
                {
                    byte[] bytes = byteTable;
                    int next;
                    if (bytes != null)
                    {
                        next = current + ((byte) (bytes[index] + shift) ^ mask);
                    }
                    else
                    {
                        next = current + ((short) (shortTable[index] + shift) ^ mask);
                    }
                    index--;
                    current = (char) next;
                    builder.append(current);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Decodes the obfuscated strings logged when a sync attempt fails
     */
    private static final class SyncMessages
    {
        private static char charMask;
        private static int intMask;
        private static long longMask = -7512041945859103968L;

        static String decode(String seed, int seedShift, String keySource, char keyMask, String source)
        {
            // keyMask changes the first key char and seedShift the third seed char before mixing;
            // seed needs at least three chars.
            char[] chars = source != null ? source.toCharArray() : null;
            char[] keyChars = keySource != null ? keySource.toCharArray() : null;
            char[] seedChars = seed != null ? seed.toCharArray() : null;
            char[] key = keyChars.clone();
            char[] state = seedChars.clone();
            key[0] = (char) (keyMask ^ key[0]);
            state[2] += (char) seedShift;
            int length = chars.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++)
            {
                // ArrayMixer steps key and state for each position; the output uses key slot (i +
                // 3) % 4, e.g. slot 3 for i = 0 and slot 0 for i = 1, so the key needs at least
                // four chars.
                ArrayMixer.mix(key, state, i);
                result[i] = (char) (int) (chars[i] ^ key[(i + 3) % 4] ^ longMask ^ intMask ^ charMask);
            }
            return new String(result);
        }
    }

    /**
     * Decodes the obfuscated strings logged for server responses
     */
    private static final class ResponseMessages
    {
        private static char key3 = '\uddc2';
        private static char key0 = '\u3e0a';
        private static char key2 = '\u982b';
        private static char key1 = '\ue079';

        /**
         * The source is deciphered two chars at a time, so its length must be even; the first
         * decoded char gives the text length, and the text starts at index 1, so that length may
         * be at most chars.length - 1.
         */
        static String decode(String source)
        {
            char[] chars = source != null ? source.toCharArray() : null;
            char[] result = new char[chars.length];
            char[] pair = new char[2];
            for (int i = 0; i < chars.length; i += 2)
            {
                pair[0] = chars[i];
                pair[1] = chars[i + 1];
                PairSwapper.decipher(pair, key0, key1, key2, key3);
                result[i] = pair[0];
                result[i + 1] = pair[1];
            }
            // the first decoded char holds the length of the string
            char length = result[0];
            return new String(result, 1, length);
        }
    }

    /**
     * Decodes the obfuscated strings passed on for failed responses
     */
    private static final class FailureMessages
    {
        private static long key = -350177241478372403L;

        /**
         * After CharCipher.decrypt, each char from index 4 on is XORed with result[i % 4] and (i -
         * 4) times key; the first four chars serve only as key and are dropped, e.g. a 10-char
         * result yields 6 chars.
         */
        static String decode(String source)
        {
            char[] chars = source != null ? source.toCharArray() : null;
            char[] result = CharCipher.decrypt(key, chars);
            for (int i = 4; i < result.length; i++)
            {
                result[i] = (char) (int) (result[i] ^ result[i % 4] ^ (i - 4) * key);
            }
            return new String(result, 4, result.length - 4);
        }
    }
}
