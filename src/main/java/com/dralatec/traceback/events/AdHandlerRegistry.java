/*
 * Keeps three CopyOnWriteArrayLists of AdHandler: for activity sessions, window-root sessions and
 * view-in-activity sessions. Registering a handler subscribes this object, once, to
 * ActivityTracker or ViewTracker. Activity resumes and added window roots are matched against each
 * session with describes. A match is stored in the handler's weak shown map, its WebView goes to
 * an AdWebViewTracker, and onAdDisplayed is sent. Destroy, root removal or view detach send
 * onAdClosed and drop the entry. The clear methods release trackers and empty a list, while the
 * subscriptions stay.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Finds the ads that a connector's sessions describe: an activity, a window or a view whose class
 * the session names. It tells the session's listener when such an ad shows and closes, and follows
 * the WebView inside it (AdWebViewTracker) for the clicks and the page's own ad events.
 */
final class AdHandlerRegistry extends ActivityLifecycleAdapter implements ViewTreeWatcher {

    /**
     * Connectors add handlers from their own thread while main-thread callbacks iterate. Each loop
     * walks a snapshot, so a handler added mid-loop is first seen on the next event.
     */
    private final List<AdHandler> activityHandlers = new CopyOnWriteArrayList<AdHandler>();
    private final List<AdHandler> windowViewHandlers = new CopyOnWriteArrayList<AdHandler>();
    private final List<AdHandler> viewHandlers = new CopyOnWriteArrayList<AdHandler>();
    /**
     * Set once inside the synchronized watch methods and never reset, not even by the clear
     * methods, so this object joins each tracker at most once.
     */
    private boolean activitiesWatched;
    private boolean windowsWatched;
    private SessionId sessionId;

    // One session: what to look for, whom to tell, and the ads of it that show now (ad -> its WebView)
    static final class AdHandler {
        final JSONObject session;
        final IAdListener<Object, Object> listener;
        final ConnectorEventListener lifecycleListener;
        final ViewFilter filter;
        /**
         * Weak keys let a destroyed activity or removed view left here be collected. The value is
         * the ad's WebView, or null for a native ad. A key's presence is what suppresses repeat
         * onAdDisplayed calls.
         */
        final Map<Object, WebView> shown = new WeakHashMap<Object, WebView>();
        /**
         * Released only by the clear methods, never when a single ad closes.
         */
        final List<AdWebViewTracker<Object>> trackers = new ArrayList<AdWebViewTracker<Object>>();

        AdHandler(JSONObject session, IAdListener<Object, Object> listener,
                  ConnectorEventListener lifecycleListener, ViewFilter filter) {
            this.session = session;
            this.listener = listener;
            this.lifecycleListener = lifecycleListener;
            this.filter = filter;
        }
    }

    final void register(SessionId sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * lifecycleListener may be null. Only resume and pause reach it, and only for activities the
     * session describes.
     */
    final void registerActivityHandler(JSONObject session, IActivityAdListener listener,
                                       ConnectorEventListener lifecycleListener) {
        activityHandlers.add(new AdHandler(session, listener, lifecycleListener, null));
        watchActivities();
    }

    final void clearActivityHandlers() {
        release(activityHandlers);
    }

    final void registerWindowViewHandler(JSONObject session, IWindowViewAdListener listener) {
        windowViewHandlers.add(new AdHandler(session, listener, null, null));
        watchWindows();
    }

    final void clearWindowViewHandlers() {
        release(windowViewHandlers);
    }

    final void registerViewHandler(JSONObject session, IViewAdListener listener) {
        registerViewHandler(session, listener, null);
    }

    /**
     * A null filter keeps every view whose class the session names.
     */
    final void registerViewHandler(JSONObject session, IViewAdListener listener, ViewFilter filter) {
        viewHandlers.add(new AdHandler(session, listener, null, filter));
        watchActivities();
        // Views already on screen are scanned now rather than at the activity's next resume.
        final Activity current = ActivityTracker.getInstance().getCurrentActivity();
        if (current != null) {
            // connectors register from their own thread: the views are looked at on the main thread
            ThreadUtils.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    findViewAds(current);
                }
            });
        }
    }

    final void clearViewHandlers() {
        release(viewHandlers);
    }

    /**
     * synchronized so two connectors registering at once cannot both see false and add this object
     * twice.
     */
    private synchronized void watchActivities() {
        if (!activitiesWatched) {
            activitiesWatched = true;
            ActivityTracker.getInstance().addListener(this);
        }
    }

    private synchronized void watchWindows() {
        if (!windowsWatched) {
            windowsWatched = true;
            ViewTracker.getInstance().addListener(this);
        }
    }

    // Activities

    @Override
    public final void onActivityResumed(Activity activity) {
        // Lifecycle forwarding happens on every resume, but onAdDisplayed only while the activity
        // has no shown entry. For example, resume, pause, resume gives one display, and the entry
        // goes away only on destroy.
        for (AdHandler handler : activityHandlers) {
            if (!describes(handler.session, activity)) {
                continue;
            }
            if (handler.lifecycleListener != null) {
                handler.lifecycleListener.onActivityResumed(activity);
            }
            if (!handler.shown.containsKey(activity)) {
                // The listener's container is the first WebView in the decor tree, or null, in
                // which case track does nothing.
                WebView webView = findWebView(activity.getWindow().getDecorView());
                handler.shown.put(activity, webView);
                track(handler, webView, activity);
                handler.listener.onAdDisplayed(JsonUtils.copyJson(handler.session), webView, activity);
            }
        }
        // View handlers rescan on each resume; views already in shown are skipped.
        findViewAds(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        for (AdHandler handler : activityHandlers) {
            if (handler.lifecycleListener != null && describes(handler.session, activity)) {
                handler.lifecycleListener.onActivityPaused(activity);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        closeShownOn(activityHandlers, activity);
    }

    // Views inside an activity

    private void findViewAds(final Activity activity) {
        if (viewHandlers.isEmpty() || activity.getWindow() == null) {
            return;
        }
        List<View> views = new ArrayList<View>();
        collectViews(activity.getWindow().getDecorView(), views);
        for (final AdHandler handler : viewHandlers) {
            for (final View view : views) {
                // Skipped if already shown for this handler, if the session names neither its
                // class nor a superclass, or if the filter rejects it.
                if (handler.shown.containsKey(view) || !describes(handler.session, view)
                        || (handler.filter != null && !handler.filter.shouldKeep(view))) {
                    continue;
                }
                final WebView webView = findWebView(view);
                handler.shown.put(view, webView);
                track(handler, webView, activity);
                if (webView == null) {
                    // a native ad view: its clicks come through its click listener
                    FieldFinder.addOnClickListener(view, new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            handler.listener.onAdClicked(JsonUtils.copyJson(handler.session), clicked, null, activity);
                        }
                    });
                }
                // On detach the listener removes itself and the shown entry. Each attachment
                // therefore yields one onAdClosed, and a later scan can report the same view
                // again.
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View attached) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View detached) {
                        detached.removeOnAttachStateChangeListener(this);
                        handler.shown.remove(detached);
                        handler.listener.onAdClosed(JsonUtils.copyJson(handler.session), detached, activity);
                    }
                });
                // Display is reported last, once the click and detach listeners are in place.
                handler.listener.onAdDisplayed(JsonUtils.copyJson(handler.session), view, activity);
            }
        }
    }

    // Windows

    @Override
    public final void onViewAdded(View rootView) {
        // The whole tree is searched for a described view, but the entry, WebView lookup and
        // display use the root. The break limits this to one display per handler per root.
        List<View> views = new ArrayList<View>();
        collectViews(rootView, views);
        for (AdHandler handler : windowViewHandlers) {
            if (handler.shown.containsKey(rootView)) {
                continue;
            }
            for (View view : views) {
                if (describes(handler.session, view)) {
                    WebView webView = findWebView(rootView);
                    handler.shown.put(rootView, webView);
                    track(handler, webView, rootView);
                    handler.listener.onAdDisplayed(JsonUtils.copyJson(handler.session), webView, rootView);
                    break;
                }
            }
        }
    }

    @Override
    public final void onViewRemoved(View rootView) {
        closeShownOn(windowViewHandlers, rootView);
    }

    // The ads shown on this activity or window view are closed with it
    private static void closeShownOn(List<AdHandler> handlers, Object host) {
        // Only handlers holding an entry for host are told. The container is the stored WebView,
        // possibly null.
        for (AdHandler handler : handlers) {
            if (handler.shown.containsKey(host)) {
                WebView webView = handler.shown.remove(host);
                handler.listener.onAdClosed(JsonUtils.copyJson(handler.session), webView, host);
            }
        }
    }

    // Follows the WebView of an ad; its page events reach the handler's listener with the ad as target
    private static void track(AdHandler handler, WebView webView, final Object target) {
        if (webView == null) {
            return;
        }
        // createAdData returns the activity or root given here, so page clicks and events name
        // that host as the ad.
        AdWebViewTracker<Object> tracker = new AdWebViewTracker<Object>() {
            @Override
            Object createAdData(WebView view) {
                return target;
            }

            @Override
            protected String encodeAdData(Object ad) {
                return Integer.toHexString(ad.hashCode());
            }
        };
        tracker.setListener(handler.listener);
        // The arguments mean no script, no injection, no delegation and tracking on. The empty
        // prefix list makes onUrlChanged report every URL change as a click.
        tracker.init(null, null, new ArrayList<String>(), false, false, true);
        tracker.track(webView);
        handler.trackers.add(tracker);
    }

    /**
     * No onAdClosed is sent for ads still shown; their shown maps are dropped with the handlers.
     */
    private static void release(List<AdHandler> handlers) {
        for (AdHandler handler : handlers) {
            for (AdWebViewTracker<Object> tracker : handler.trackers) {
                tracker.release();
            }
        }
        handlers.clear();
    }

    // A session describes an activity when one of its values names the activity's own class (an ad activity
    // that extends another is its own kind of ad), and a view when one names its class or a superclass
    private static boolean describes(JSONObject session, Object object) {
        // For an activity the loop runs once, because type becomes null after the first pass; for
        // a view it climbs to Object. Each key's optString value is compared with each class name.
        // Example: a view of class a.B extending a.C matches {"k":"a.C"}, but an activity a.B
        // extending a.C does not.
        for (Class type = object.getClass(); type != null; type = object instanceof Activity ? null : type.getSuperclass()) {
            Iterator<String> keys = session.keys();
            while (keys.hasNext()) {
                if (type.getName().equals(session.optString(keys.next()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static WebView findWebView(View view) {
        List<WebView> webViews = new ArrayList<WebView>();
        AgentImpl.collectWebViews(view, null, webViews);
        return webViews.isEmpty() ? null : webViews.get(0);
    }

    private static void collectViews(View view, List<View> views) {
        // Depth-first with the parent first: decor, then the first child and its subtree, then the
        // next child.
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), views);
            }
        }
    }
}
