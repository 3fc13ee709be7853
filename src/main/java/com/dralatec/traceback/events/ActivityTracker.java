/*
 * Reports activity lifecycle events and whether the app is in the foreground, through one shared
 * tracker that getInstance picks by platform version. From API 14 on, CallbackActivityTracker
 * registers itself as the Application's lifecycle callbacks. It keeps a weak reference to the
 * current activity and a weak map of started, not yet stopped activities. It forwards each event
 * to a snapshot of the registered listeners and turns changes in the visible count into foreground
 * and background events. On older platforms LegacyActivityTracker only keeps the application
 * context and answers isAppForeground by scanning the running processes. attachApplication must
 * run before either tracker can report anything.
 */
package com.dralatec.traceback.events;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base for the two nested trackers; the private constructor means only classes nested in this file
 * can extend it, so getInstance controls which one exists.
 */
public abstract class ActivityTracker {

    // states
    boolean changingConfigs = false;
    /**
     * Shared tracker created lazily by getInstance; reads and writes happen under the class lock
     * because getInstance is static synchronized.
     */
    private static ActivityTracker instance;
    /**
     * Registered listeners; a HashSet, so registering an equal listener twice keeps one entry and
     * it is notified once per event. Changed only inside methods synchronized on this tracker.
     */
    private Set<ConnectorEventListener> listeners = new HashSet<ConnectorEventListener>();
    private static int stepCounter = 1;
    private static int stepState;
    private static long decodeKey = -5289488561524903519L;

    private ActivityTracker() {
    }

    /**
     * Gets or creates the ActivityTracker
     */
    public synchronized static ActivityTracker getInstance() {
        int step = stepCounter + 109;
        stepState = step % 128;
        if (step % 2 == 0) {
            if (instance != null) {
                // An existing tracker is returned as is, so the platform check below runs only for
                // the first caller.
                return instance;
            }
        } else {
            ActivityTracker current = instance;
            ((ActivityTracker) null).superHashCode();
            if (current != null) {
                return instance;
            }
        }
        // On API 14 and above the callback tracker is built, since
        // Application.ActivityLifecycleCallbacks exists there; below that the legacy tracker is
        // used, which sees no lifecycle events.
        ActivityTracker tracker;
        int next;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tracker = new CallbackActivityTracker();
            next = stepState + 25;
            stepCounter = next % 128;
        } else {
            tracker = new LegacyActivityTracker();
            LogUtils.LogDebug(decode("").intern(), decode("").intern());
            next = stepState + 121;
            stepCounter = next % 128;
        }
        // Storing the tracker makes every later call return this same object; the class lock keeps
        // two threads from building two trackers.
        instance = tracker;
        return instance;
    }

    /**
     * Adds a ConnectorEventListener, that will be called when various
     * activity lifecycle events occur.
     *
     * @param listener ConnectorEventListener instance that overrides
     *                 callback methods any or all the activity lifecycle
     *                 events.
     */
    public final synchronized void addListener(ConnectorEventListener listener) {
        int step = stepState + 41;
        stepCounter = step % 128;
        // Adding a listener that is already present leaves the set unchanged.
        listeners.add(listener);
        int next = stepState + 57;
        stepCounter = next % 128;
    }

    /**
     * Removes a ConnectorEventListener listener, so it won't receive
     * the lifecycle events anymore.
     *
     * @param listener ConnectorEventListener that won't be tracked anymore.
     */
    public final synchronized void removeListener(ConnectorEventListener listener) {
        int step = stepState + 21;
        stepCounter = step % 128;
        if (step % 2 != 0) {
            // Removing a listener that was never added leaves the set unchanged.
            listeners.remove(listener);
        } else {
            listeners.remove(listener);
            ((ActivityTracker) null).superHashCode();
        }
    }

    /**
     * Gets all ConnectorEventListener registered on this component.
     *
     * @return list of listeners
     */
    protected final synchronized List<ConnectorEventListener> getListeners() {
        // Returns a copy taken under the lock, so dispatch loops iterate without holding the lock
        // and a listener may add or remove listeners during its callback without disturbing the
        // loop in progress.
        List<ConnectorEventListener> ret = new ArrayList<ConnectorEventListener>(listeners);
        int step = stepState + 11;
        stepCounter = step % 128;
        return ret;
    }

    /**
     * Attaches to the given Application context and should be the cause that
     * lifecycle events will be reported to listeners.
     *
     * @param application Context of the application.
     * @param startActivity Activity that started the app, can be null if
     *                      not known.
     */
    public abstract void attachApplication(Application application, Activity startActivity);

    /**
     * Gets the current activity (the last activity to receive a
     * lifecycle event).
     *
     * @return current Activity.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Indicates whether the app is in foreground or not
     *
     * @return foreground
     */
    public abstract boolean isAppForeground();

    /**
     * Passes the characters, or null when the input is null, to CharMixer.mixChars with decodeKey,
     * then returns the mixed text without its first four characters.
     */
    private static String decode(String encoded) {
        char[] chars = null;
        if (encoded != null) {
            int step = stepCounter + 95;
            stepState = step % 128;
            if (step % 2 != 0) {
                chars = encoded.toCharArray();
                int length = ((Object[]) null).length;
            } else {
                chars = encoded.toCharArray();
            }
        }
        char[] symbols = CharMixer.mixChars(decodeKey, chars);
        int i = 4;
        while (i < symbols.length) {
            int step = stepState + 39;
            stepCounter = step % 128;
            if (step % 2 != 0) {
                symbols[i] = (char) (symbols[i] ^ symbols[i % 4] ^ (i - 4) * decodeKey);
                i++;
                continue;
            }
            symbols[i] = (char) ((symbols[i] | symbols[i - 5]) - (i >> 4 ^ decodeKey));
            i += 117;
        }
        return new String(symbols, 4, symbols.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Tracker used from API 14: receives the framework lifecycle callbacks directly once
     * attachApplication registers it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final static class CallbackActivityTracker extends ActivityTracker implements
            Application.ActivityLifecycleCallbacks {

        // dependencies
        private WeakReference<Application> applicationRef;

        // states
        private WeakReference<Activity> currentActivityRef;
        /**
         * Activities that are started and not yet stopped; every value stored is true, so only the
         * keys and the size matter. Weak keys let an activity be garbage collected without being
         * removed here. Guarded by this tracker's lock.
         */
        private Map<Activity, Boolean> visibleActivities = new WeakHashMap<Activity, Boolean>();
        private static int callbackStepCounter = 1;
        private static int callbackStepState;
        /**
         * Character table that the static decode reads by offset and length; the highest slice
         * used ends at index 460, offset 432 plus length 28.
         */
        private static char[] encodedChars = Placeholders.chars(460);
        private static long charKey = -7151793201679454487L;

        private CallbackActivityTracker() {
            super();
        }

        @Override
        public final void attachApplication(Application application, Activity startActivity) {
            synchronized (this) {
                // A non-null applicationRef means registration already happened, so a second call
                // is ignored even when it passes a different Application or start activity.
                if (applicationRef == null) {
                    applicationRef = new WeakReference<Application>(application);

                    // there's no callback for first started activity
                    if (startActivity != null) {
                        this.currentActivityRef = new WeakReference<Activity>(startActivity);
                        DeviceInfo.putScreenMetrics(startActivity);
                        synchronized (this) {
                            // Seeding the start activity matters for its stop: onActivityStopped
                            // only handles activities already in this map, so without it the first
                            // activity's stop could never send the app to the background.
                            this.visibleActivities.put(startActivity, true);
                        }
                    }

                    // Registration comes after the seeding, so the first callbacks already see the
                    // start activity as current and visible.
                    application.registerActivityLifecycleCallbacks(this);
                }
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            // No activity has been seen yet; later on, the weak reference can still return null
            // once the activity is collected.
            if (this.currentActivityRef == null) {
                int step = callbackStepCounter + 73;
                callbackStepState = step % 128;
                return null;
            }
            int step = callbackStepState + 33;
            callbackStepCounter = step % 128;
            if (step % 2 == 0) {
                Activity activity = this.currentActivityRef.get();
                int quotient = 78 / 0;
                return activity;
            }
            return this.currentActivityRef.get();
        }

        @Override
        public final synchronized boolean isAppForeground() {
            int step = callbackStepCounter + 81;
            callbackStepState = step % 128;
            if (this.visibleActivities.size() > 0) {
                int next = callbackStepCounter + 5;
                callbackStepState = next % 128;
                boolean oneActivityVisible = next % 2 == 0;
                int last = callbackStepCounter + 117;
                callbackStepState = last % 128;
                if (last % 2 == 0) {
                    return oneActivityVisible;
                }
                int quotient = 5 / 0;
                return oneActivityVisible;
            }
            // With no started and unstopped activity, the app counts as background.
            return false;
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u564d', 37, 18).intern() + activity);

            try {
                // Every resume replaces the current activity, so it follows the activity the user
                // last brought forward, and screen metrics are refreshed from it.
                this.currentActivityRef = new WeakReference<Activity>(activity);
                DeviceInfo.putScreenMetrics(activity);
                Iterator<ConnectorEventListener> iterator = getListeners().iterator();
                int step = callbackStepCounter + 81;
                callbackStepState = step % 128;
                while (iterator.hasNext()) {
                    iterator.next().onActivityResumed(activity);
                    step = callbackStepCounter + 61;
                    callbackStepState = step % 128;
                }

            } catch (Exception e) {
                // A listener that throws is logged and the remaining listeners miss this event,
                // but the exception does not reach the framework callback.
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 55, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u6cb9', 81, 17).intern() + activity);

            try {
                Iterator<ConnectorEventListener> iterator = getListeners().iterator();
                while (iterator.hasNext()) {
                    int step = callbackStepState + 63;
                    callbackStepCounter = step % 128;
                    iterator.next().onActivityPaused(activity);
                }

            } catch (Exception e) {
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\uca08', 98, 25).intern(), e, false);
                return;
            }
            int step = callbackStepState + 91;
            callbackStepCounter = step % 128;
            if (step % 2 == 0) {
                ((CallbackActivityTracker) null).superHashCode();
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 123, 18).intern() + activity);

            try {
                // Uses the ActivityTracker class monitor, not this tracker's lock, so that
                // notifyAll can wake any thread waiting on that monitor for the first current
                // activity.
                synchronized (ActivityTracker.class) {
                    if (this.currentActivityRef == null) {
                        // Only the first created activity becomes current here; later creations
                        // are left to onActivityStarted and onActivityResumed.
                        this.currentActivityRef = new WeakReference<Activity>(activity);
                        DeviceInfo.putScreenMetrics(activity);
                        ActivityTracker.class.notifyAll();
                    }
                }

                for (ConnectorEventListener listener : getListeners()) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }

            } catch (Exception e) {
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 141, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 167, 18).intern() + activity);

            try {
                // if exactly one activity is visible and ready, app gets
                // foreground event
                if (this.currentActivityRef == null) {
                    this.currentActivityRef = new WeakReference<Activity>(activity);
                    DeviceInfo.putScreenMetrics(activity);
                }
                synchronized (this) {
                    // The activity is counted before the listeners and the size check run, so a
                    // size of 1 means it is the only visible activity. For example, A starts (size
                    // 1, foreground), then B starts before A stops (size 2, no event).
                    this.visibleActivities.put(activity, true);
                }

                for (ConnectorEventListener listener : getListeners()) {
                    listener.onActivityStarted(activity);
                }

                // One activity class, matched by its local class name, is counted as visible but
                // never triggers a foreground event.
                if (!activity.getLocalClassName().equals(decode('\u3371', 185, 43).intern())) {
                    synchronized (this) {
                        // changingConfigs was set by the last stop; during a rotation the old
                        // instance stops with it true, so the new instance starting at size 1 does
                        // not report a return to the foreground.
                        if (this.visibleActivities.size() == 1 && !changingConfigs) {
                            dispatchAppReturnedToForeground(activity);
                            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u7f6f', 228, 17).intern());
                        } else {
                            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 245, 16).intern());
                        }
                    }
                }

            } catch (Exception e) {
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\u3763', 261, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 287, 18).intern() + activity);

            try {
                for (ConnectorEventListener listener : getListeners()) {
                    listener.onActivityStopped(activity);
                }

                // orientation change
                changingConfigs = activity.isChangingConfigurations();

                // -1 means nothing was removed, because the activity was untracked or is the
                // excluded class, and then neither dispatch nor log happens.
                int visibleAfter = -1;
                synchronized (this) {
                    if (this.visibleActivities.containsKey(activity) &&
                            !activity.getLocalClassName().equals(decode('\u3371', 185, 43).intern())) {
                        // Removal and the size read share one lock section so a concurrent start
                        // cannot change the count in between; dispatch then runs outside the lock.
                        this.visibleActivities.remove(activity);
                        visibleAfter = this.visibleActivities.size();
                    }
                }
                if (visibleAfter >= 0) {
                    // Background is reported only when the last tracked activity stops outside a
                    // configuration change; stopping one of two activities leaves 1 and logs
                    // instead.
                    if ((visibleAfter == 0) && !changingConfigs) {
                        dispatchAppSentToBackground(activity);
                        LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\u1373', 305, 17).intern());
                    } else {
                        LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 245, 16).intern());
                    }
                }

            } catch (Exception e) {
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\u2393', 322, 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\0', 348, 28).intern() + activity);

            try {
                // Forwards the save-state call unchanged to each listener in the snapshot; like
                // the other callbacks, a throwing listener ends delivery for this event.
                Iterator<ConnectorEventListener> iterator = getListeners().iterator();
                int step = callbackStepCounter + 45;
                callbackStepState = step % 128;
                while (iterator.hasNext()) {
                    int next = callbackStepCounter + 121;
                    callbackStepState = next % 128;
                    if (next % 2 != 0) {
                        iterator.next().onActivitySaveInstanceState(activity, outState);
                        ((CallbackActivityTracker) null).superHashCode();
                    } else {
                        iterator.next().onActivitySaveInstanceState(activity, outState);
                    }
                }

            } catch (Exception e) {
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 376, 36).intern(), e, false);
                return;
            }
            int step = callbackStepCounter + 59;
            callbackStepState = step % 128;
            if (step % 2 != 0) {
                int quotient = 63 / 0;
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            LogUtils.LogDebug(decode('\u2ad3', 0, 37).intern(), decode('\ue5e6', 412, 20).intern() + activity);

            try {
                // Destruction does not touch visibleActivities or the current activity; an
                // activity destroyed without a stop is dropped from the weak map only when it is
                // collected.
                for (ConnectorEventListener listener : getListeners()) {
                    int step = callbackStepCounter + 69;
                    callbackStepState = step % 128;
                    listener.onActivityDestroyed(activity);
                    step = callbackStepCounter + 31;
                    callbackStepState = step % 128;
                }

            } catch (Exception e) {
                ErrorLogger.logError(decode('\u2ad3', 0, 37).intern(), decode('\0', 432, 28).intern(), e, false);
            }
        }

        /**
         * Sends onAppSentToBackground to the listener snapshot; it is called from inside
         * onActivityStopped's try block, so a listener's exception is logged there.
         */
        private void dispatchAppSentToBackground(final Activity activity) {
            int step = callbackStepState + 81;
            callbackStepCounter = step % 128;
            Iterator<ConnectorEventListener> iterator = getListeners().iterator();
            step = callbackStepState + 17;
            callbackStepCounter = step % 128;
            while (iterator.hasNext()) {
                step = callbackStepState + 77;
                callbackStepCounter = step % 128;
                if (step % 2 != 0) {
                    iterator.next().onAppSentToBackground(activity);
                    continue;
                }
                iterator.next().onAppSentToBackground(activity);
                int quotient = 39 / 0;
            }
        }

        /**
         * Sends onAppReturnedToForeground to the listener snapshot; it runs while
         * onActivityStarted holds this tracker's lock, so a listener calling isAppForeground on
         * this tracker re-enters the same lock.
         */
        private void dispatchAppReturnedToForeground(final Activity activity) {
            int step = callbackStepState + 75;
            callbackStepCounter = step % 128;
            Iterator<ConnectorEventListener> iterator = getListeners().iterator();
            while (iterator.hasNext()) {
                step = callbackStepCounter + 35;
                callbackStepState = step % 128;
                if (step % 2 == 0) {
                    iterator.next().onAppReturnedToForeground(activity);
                    continue;
                }
                iterator.next().onAppReturnedToForeground(activity);
                int quotient = 52 / 0;
            }
        }

        /**
         * Each output character is the table character at offset plus index, XOR the product of
         * index and charKey cut to 16 bits, XOR key; so index 0 is the table character XOR key
         * alone. offset plus length must stay within the table.
         */
        private static String decode(char key, int offset, int length) {
            int step = callbackStepCounter + 41;
            callbackStepState = step % 128;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                int next = callbackStepCounter + 115;
                callbackStepState = next % 128;
                result[index] = (char) (encodedChars[offset + index] ^ index * charKey ^ key);
            }
            return new String(result);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }


    /**
     * Tracker for platforms before API 14: it keeps only the application context, has no activity
     * to report and works out the foreground state by scanning the running processes.
     */
    final static class LegacyActivityTracker extends ActivityTracker {

        // dependencies
        private Context appContext;
        private static int legacyStepCounter = 1;
        private static int legacyStepState;
        private static long legacyDecodeKey = 3212155812758490491L;

        private LegacyActivityTracker() {
            super();
        }

        @Override
        public final synchronized void attachApplication(Application application, Activity startActivity) {
            // The Application's own context is preferred; the start activity's application context
            // is used only when no Application is given, and with both null appContext stays as it
            // was.
            if (application != null) {
                int step = legacyStepCounter + 53;
                legacyStepState = step % 128;
                if (step % 2 != 0) {
                    this.appContext = application.getApplicationContext();
                    int length = ((Object[]) null).length;
                    return;
                }
                this.appContext = application.getApplicationContext();
                return;
            }
            if (startActivity != null) {
                this.appContext = startActivity.getApplicationContext();
                int step = legacyStepState + 97;
                legacyStepCounter = step % 128;
            }

            int step = legacyStepCounter + 123;
            legacyStepState = step % 128;
            if (step % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            int step = legacyStepState + 89;
            legacyStepCounter = step % 128;
            int next = legacyStepState + 105;
            legacyStepCounter = next % 128;
            if (next % 2 != 0) {
                return null;
            }
            int quotient = 95 / 0;
            return null;
        }

        @Override
        public final boolean isAppForeground() {
            // Needs appContext from attachApplication; the service name passed to getSystemService
            // comes from decode, and the result is cast to ActivityManager.
            ActivityManager activityManager = (ActivityManager) this.appContext.getSystemService(decode("").intern());
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

            // A null process list is treated as background.
            if (processes == null) {
                return false;
            }

            String packageName = this.appContext.getPackageName();
            Iterator<ActivityManager.RunningAppProcessInfo> processIterator = processes.iterator();
            while (processIterator.hasNext()) {
                int step = legacyStepState + 59;
                legacyStepCounter = step % 128;
                ActivityManager.RunningAppProcessInfo process = processIterator.next();
                // The app counts as foreground only if a process with foreground importance has
                // exactly the package name; a foreground process named with a suffix such as
                // ":sync" does not match.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    int next = legacyStepState + 65;
                    legacyStepCounter = next % 128;
                    if (process.processName.equals(packageName)) {
                        return true;
                    }
                }
                int after = legacyStepState + 63;
                legacyStepCounter = after % 128;
            }

            int step = legacyStepState + 47;
            legacyStepCounter = step % 128;
            return false;
        }

        /**
         * Legacy form of the base decode, with its own key; a null input passes null to
         * CharMixer.mixChars.
         */
        private static String decode(String encoded) {
            char[] chars = null;
            int step = legacyStepState + 123;
            legacyStepCounter = step % 128;
            if (step % 2 == 0) {
                int quotient = 22 / 0;
            }
            if (encoded != null) {
                chars = encoded.toCharArray();
                int next = legacyStepState + 111;
                legacyStepCounter = next % 128;
            }

            char[] symbols = CharMixer.mixChars(legacyDecodeKey, chars);
            int mixStep = legacyStepState + 17;
            legacyStepCounter = mixStep % 128;
            for (int i = 4; i < symbols.length; i++) {
                // The first four mixed characters act as a repeating key: character i is XORed
                // with character i % 4 and with the product of i - 4 and legacyDecodeKey cut to 16
                // bits, and those four are then dropped from the result.
                symbols[i] = (char) (symbols[i] ^ symbols[i % 4] ^ (i - 4) * legacyDecodeKey);
            }
            return new String(symbols, 4, symbols.length - 4);
        }
    }

}
