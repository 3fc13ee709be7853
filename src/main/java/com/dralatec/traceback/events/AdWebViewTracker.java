/*
 * Attaches ad tracking to WebViews. track obtains a WebViewTracker per WebView, keeps the first
 * one as mainTracker, and registers a PageListener. The PageListener turns the page's scheme
 * calls, loads, JS messages and URL changes into BaseAdListener callbacks, with createAdData
 * supplying the ad object. init must run before track: track reads delegateUnhandled, and refresh
 * reads injectScript and scriptInjector. Page loads, layout changes and one scheme command call
 * refresh, which injects the script when injection is on and the tracker reports installed.
 * release undoes the listeners and empties all state.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.WebViewClientWrapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdWebViewTracker<T> extends BaseAdListener implements View.OnLayoutChangeListener {

    /**
     * Tracker of the first WebView passed to track. getWebView and getClientWrapper read it; it is
     * null before any track and after release.
     */
    WebViewTracker mainTracker;
    /**
     * Weak keys let a discarded WebView be collected. containsKey is what keeps a WebView from
     * being tracked twice.
     */
    private Map<WebView, WebViewTracker> webViewTrackers = new WeakHashMap<WebView, WebViewTracker>();
    /**
     * Every PageListener created by track; release removes each of them from every tracker in the
     * map.
     */
    private List<PageEventListener> pageListeners = new ArrayList<PageEventListener>();

    private boolean injectScript;
    private ScriptInjector scriptInjector;
    /**
     * Written only by setPageUrl; getPageUrl returns it unchanged.
     */
    private String pageUrl;

    /**
     * When false, onUrlChanged reports nothing.
     */
    boolean trackingEnabled;
    /**
     * Null or empty means every URL change is reported; otherwise only URLs starting with one of
     * these prefixes are.
     */
    List<String> reportedUrlPrefixes;
    /**
     * Static ints shared by every instance. Many methods rewrite one from the other plus a
     * constant, modulo 128, so they stay within 0..127.
     */
    static int tempIndex = 1;
    static int stateIndex = 0;
    private static short[] shortTable;

    /**
     * container is cast to WebView and adData to T, so a container that is not a WebView throws
     * ClassCastException. The call is routed through dispatchAdDisplayed so the attached flag is
     * added.
     */
    @Override
    public void onAdDisplayed(JSONObject jsonData, Object container, Object adData) {
        int i3 = tempIndex + 37;
        stateIndex = i3 % 128;
        if (i3 % 2 != 0) {
            dispatchAdDisplayed(jsonData, (WebView) container, (T) adData);
            int i7 = 63 / 0;
        } else {
            dispatchAdDisplayed(jsonData, (WebView) container, (T) adData);
        }
        int i6 = stateIndex + 119;
        tempIndex = i6 % 128;
        if (i6 % 2 != 0) {
            return;
        }
        Object[] arrayOfObject = null;
        int i1 = arrayOfObject.length;
    }

    /**
     * The showVisibility key is removed from the caller's own JSONObject before it is forwarded,
     * so the caller sees it gone too; a null jsonData throws.
     */
    @Override
    public void onAdDisplayedExtra(JSONObject jsonData, Object container, Object adData) {
        int i2;
        int i3 = stateIndex + 57;
        tempIndex = i3 % 128;
        int i4 = i3 % 2;
        if (i4 == 0)
            i2 = 0;
        else
            i2 = 1;
        if (i2 != 0) {
            WebView webView = (WebView) container;
            jsonData.remove(Constants.showVisibility);
            super.onAdDisplayedExtra(jsonData, webView, (T)adData);
        } else {
            WebView webView = (WebView) container;
            jsonData.remove(Constants.showVisibility);
            super.onAdDisplayedExtra(jsonData, webView, (T)adData);
            Object[] arrayOfObject = null;
            int i1 = arrayOfObject.length;
        }
    }

    /**
     * Must run before track and refresh. script and scriptName go into a new ScriptInjector, and
     * reportedUrlPrefixes is kept by reference, so later edits to that list change which URLs are
     * reported.
     */
    final void init(String scriptName, String script, List<String> reportedUrlPrefixes, boolean injectScript, boolean delegateUnhandled, boolean trackingEnabled) {
        this.injectScript = injectScript;
        this.delegateUnhandled = delegateUnhandled;
        this.scriptInjector = new ScriptInjector(script, scriptName);
        this.trackingEnabled = trackingEnabled;
        this.reportedUrlPrefixes = reportedUrlPrefixes;
        int i1 = tempIndex + 69;
        stateIndex = i1 % 128;
        if (i1 % 2 == 0) {
            return;
        }
        Object[] arrayOfObject = null;
        int i = arrayOfObject.length;
    }

    /**
     * Passed to WebViewTracker.getInstance for each newly tracked WebView.
     */
    private boolean delegateUnhandled;
    private static int charBase = -320604572;
    private static byte[] byteTable = Placeholders.bytes(143, 0, 9, 32, 55, 56, 61);
    private static int stepBase = 82;

    /**
     * Each tracked WebView loses this layout listener, and its tracker loses every PageListener.
     * Only then are the list, mainTracker and the map cleared, so the trackers can still be looked
     * up during removal. A later track starts afresh and sets a new mainTracker.
     */
    public final void release() {
        Iterator<WebView> iterator = webViewTrackers.keySet().iterator();
        int i2 = tempIndex + 113;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
        do {
            int i4 = (iterator.hasNext() ? 67 : 68);
            if (i4 != 67)
                break;
            WebView webView = iterator.next();
            webView.removeOnLayoutChangeListener(this);
            WebViewTracker tracker = webViewTrackers.get(webView);
            Iterator<PageEventListener> iterator1 = pageListeners.iterator();
            int i6 = stateIndex + 53;
            tempIndex = i6 % 128;
            int i7 = i6 % 2;
            do {
                if (!iterator1.hasNext())
                    break;
                int i10 = tempIndex + 93;
                stateIndex = i10 % 128;
                int i8 = i10 % 2;
                if (i8 != 0) {
                    PageEventListener next = iterator1.next();
                    tracker.removeListener(next);
                    int i5 = 79 / 0;
                    continue;
                }
                PageEventListener next = iterator1.next();
                tracker.removeListener(next);
            } while (true);
        } while (true);
        pageListeners.clear();
        mainTracker = null;
        this.webViewTrackers.clear();
    }

    /**
     * Null until a WebView has been tracked, and again after release.
     */
    public final WebView getWebView() {
        if (mainTracker == null) {
            int i2 = stateIndex + 51;
            tempIndex = i2 % 128;
            int i3 = i2 % 2;
            if (i3 != 0)
                return null;


            int i1 = 4 / 0;
            return null;
        }
        int i = stateIndex + 31;
        tempIndex = i % 128;
        if (i % 2 != 0)
            return mainTracker.getWebView();

        WebView wv = mainTracker.getWebView();
        ((Object) null).hashCode();
        return wv;
    }

    /**
     * A null WebView or one already in the map is ignored. The new tracker is put into the map
     * before refresh, because refresh looks it up there; with the order reversed it would get null
     * when injection is on. The layout listener is added last, so size or position changes rerun
     * refresh.
     */
    public final void track(final WebView webView) {
        int i2;
        if (webView != null)
            i2 = 1;
        else
            i2 = 0;
        if (i2 != 0) {
            int i = tempIndex + 73;
            stateIndex = i % 128;
            int i3 = i % 2;
            if (!webViewTrackers.containsKey(webView)) {
                int i7 = tempIndex + 77;
                stateIndex = i7 % 128;
                int i8 = i7 % 2;
                final WebViewTracker webViewTracker = WebViewTracker.getInstance(webView, decodeString((byte)-45, -83, 814950325, 320604669, (short)-56).intern(), delegateUnhandled);
                if (mainTracker == null) {
                    int i10 = stateIndex + 77;
                    tempIndex = i10 % 128;
                    int i11 = i10 % 2;
                    if (i11 == 0) {
                        mainTracker = webViewTracker;
                        Object[] arrayOfObject = null;
                        int i12 = arrayOfObject.length;
                    } else {
                        mainTracker = webViewTracker;
                    }
                }
                webViewTrackers.put(webView, webViewTracker);
                PageEventListener pageListener = new PageListener(this);
                pageListeners.add(pageListener);
                webViewTracker.addListener(pageListener);
                refresh(webView);
                webView.addOnLayoutChangeListener(this);
            }
        }
        int i4 = stateIndex + 39;
        tempIndex = i4 % 128;
        int i5 = i4 % 2;
        if (i5 == 0) {

            int i91 = 10 / 0;
        }
    }

    /**
     * Ignores views not tracked here. Any Throwable from refresh is caught and logged through
     * ErrorLogger, so it does not propagate into the view's layout pass.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int i18 = stateIndex + 121;
        tempIndex = i18 % 128;
        int i19 = i18 % 2;
        try {
            if ((view instanceof WebView) && (webViewTrackers.containsKey(view))) {
                int i21 = stateIndex + 99;
                tempIndex = i21 % 128;
                int i22 = i21 % 2;
                refresh((WebView) view);
            }

        } catch (Throwable e) {
            ErrorLogger.logError(decodeString((byte)-20, -83, 814950334, 320604655, (short)-91).intern(), decodeString((byte)-28, -83, 814950357, 320604641, (short)-64).intern(), e, false);
        }
    }


    /**
     * A null list does nothing. Each element goes through track, so null elements and WebViews
     * seen before are skipped.
     */
    public final void trackAll(List<WebView> webViews) {
        int listMissing;
        int i17 = stateIndex + 59;
        tempIndex = i17 % 128;
        int i20 = i17 % 2;
        if (webViews != null)
            listMissing = 0;
        else
            listMissing = 1;

        if (listMissing == 0)
        {
            int i21 = stateIndex + 29;
            tempIndex = i21 % 128;
            int i23 = i21 % 2;
            Iterator<WebView> iterator;
            if(i23 != 0) {
                iterator = webViews.iterator();
            } else {
                iterator = webViews.iterator();
                Object[] arrayOfObject = null;
                int i25 = arrayOfObject.length;
            }
            while (iterator.hasNext()) {
                WebView webView = iterator.next();
                track(webView);
                int j = tempIndex + 81;
                stateIndex = j % 128;
                int k = j % 2;
            }
        }
    }



    /**
     * Injects only when injectScript is true and the WebView's tracker reports isInstalled. For
     * example, injection on and tracker installed calls injectInto. Injection off, or a tracker
     * not yet installed, does nothing, and the next layout change or page load tries again.
     */
    private void refresh(WebView webView) {
        int i1 = stateIndex + 63;
        tempIndex = i1 % 128;
        int i2 = i1 % 2;
        WebViewTracker webViewTracker = webViewTrackers.get(webView);
        int j = 42;
        if(!injectScript) {
            j = 86;
        }
        if(j != 86) {
            boolean installed = webViewTracker.isInstalled();
            boolean notInstalled;
            if(!installed) {
                notInstalled = true;
            } else {
                notInstalled = false;
            }
            if(!notInstalled) {
                scriptInjector.injectInto(webView);
                int j2 = tempIndex + 79;
                stateIndex = j2 % 128;
                int j3 = j2 % 2;
            }
        }
    }



    /**
     * A message starting with the fixed prefix has the text after its first character URL-decoded
     * and parsed as JSON. A message without the prefix, an empty decoded text, or any exception
     * (including a null message) yields a new empty JSONObject, so callers never receive null.
     * Failures are logged.
     */
    private static JSONObject parseMessage(String message) {
        int i2 = stateIndex + 111;
        tempIndex = i2 % 128;
        int i3 = i2 % 2;
        try {
            boolean startsWith = message.startsWith(decodeString((byte)109, -83, 814950380, 320604610, (short)63).intern());
            if (startsWith) {
                int i4 = tempIndex + 75;
                stateIndex = i4 % 128;
                int i5 = i4 % 2;
                String decoded = i5 != 0 ? URLDecoder.decode(message.substring(0), decodeString((byte)57, 63, 814950381, 320604657, (short)92).intern()) : URLDecoder.decode(message.substring(1), decodeString((byte)33, -83, 814950381, 320604657, (short)93).intern());
                if (!TextUtils.isEmpty(decoded)) {
                    JSONObject jSONObject = new JSONObject(decoded);
                    return jSONObject;
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString((byte)-20, -83, 814950334, 320604655, (short)-91).intern(), decodeString((byte)31, -83, 814950386, 320604641, (short)-72).intern(), e);
        }
        JSONObject jSONObject = new JSONObject();
        int i6 = tempIndex + 117;
        stateIndex = i6 % 128;
        int i7 = i6 % 2;
        if (i7 != 0) {
            int i8 = 13 / 0;
        }
        return jSONObject;
    }

    private static int indexBase = -814950325;

    // Decodes one of this class's encoded strings from the static tables.
    private static String decodeString(byte argByte1, int argInt, int targetNum, int index, short argShort) {

        StringBuilder stringBuilder = new StringBuilder();
        int i = stepBase + argInt;
        boolean bHasOp = (i == -1);

        if (bHasOp) {
            int i2 = stateIndex + 105;
            tempIndex = i2 % 128;
            int i3 = i2 % 2;
            if (i3 == 0) {
                int i31 = 78 / 0;
            }
            if (byteTable != null) {
                int i4 = stateIndex + 95;
                tempIndex = i4 % 128;
                int i5 = i4 % 2;
                i = (byte) (byteTable[targetNum + indexBase] + stepBase);
            } else {
                i = (short) (shortTable[targetNum + indexBase] + stepBase);
                int i4 = tempIndex + 13;
                stateIndex = i4 % 128;
                int i5 = i4 % 2;
            }
        }
        if (i > 0) {
            int i6 = tempIndex + 25;
            stateIndex = i6 % 128;
            int i7 = i6 % 2;
            int posStart;
            if (i7 != 0) {
                posStart = (targetNum / i + 5) * indexBase;
            } else {
                posStart = targetNum + i - 2 + indexBase;
            }
            if (bHasOp) {
                posStart += 1;
            } else {
                int i12 = tempIndex + 1;
                stateIndex = i12 % 128;
                int i13 = i12 % 2;
            }
            int addHighChar = posStart;
            char highChar = (char) (charBase + index);
            stringBuilder.append(highChar);
            int i8 = stateIndex + 13;
            tempIndex = i8 % 128;
            int i9 = i8 % 2;
            int i10 = 1;
            while (i10 < i) {
                int lowChar;
                if (byteTable == null) {
                    int i11 = addHighChar - 1;
                    lowChar = (short) (shortTable[addHighChar] + argShort);
                    addHighChar = i11;
                } else {
                    int i11 = addHighChar - 1;
                    lowChar = (byte) (byteTable[addHighChar] + argShort);
                    addHighChar = i11;
                }
                highChar += lowChar ^ argByte1;
                stringBuilder.append(highChar);
                i10++;
            }
        }
        return stringBuilder.toString();
    }

    public final void setPageUrl(String url) {
        int i1 = tempIndex + 91;
        stateIndex = i1 % 128;
        if (i1 % 2 != 0) {
            pageUrl = url;
            int i3 = 44 / 0;
        } else {
            pageUrl = url;
        }
        int i2 = tempIndex + 47;
        stateIndex = i2 % 128;
        int i4 = i2 % 2;
    }

    /**
     * The argument is ignored; the value last given to setPageUrl is returned, or null if none
     * was.
     */
    public final String getPageUrl(Object obj) {
        int i0 = stateIndex + 55;
        tempIndex = i0 % 128;
        int i2 = i0 % 2;
        String url = pageUrl;
        int i4 = tempIndex + 35;
        stateIndex = i4 % 128;
        int i6 = i4 % 2;
        return url;
    }

    /**
     * A null webView forwards data unchanged. Otherwise a boolean is put under
     * Constants.encodedString068 in the caller's object: true when the WebView has a window token
     * (is attached to a window), false when not. If the put throws JSONException, the event is
     * still forwarded without the flag, while a null data throws.
     */
    public final void dispatchAdDisplayed(JSONObject data, WebView webView, T adData) {
        int i4 = tempIndex + 21;
        stateIndex = i4 % 128;
        if(i4 % 2 != 0) {
            Object[] arrayOfObject = null;
            int j2 = arrayOfObject.length;
            if(webView == null) {
                super.onAdDisplayed(data, webView, adData);
                return;
            }
        } else {
            int j1;
            if(webView != null)
                j1 = 41;
            else
                j1 = 16;
            if(j1 == 16) {
                super.onAdDisplayed(data, webView, adData);
                return;
            }
        }
        int j = tempIndex + 47;
        stateIndex = j % 128;
        int k = j % 2;
        boolean attached = true;
        try {
            if(webView.getWindowToken() == null)
                attached = false;
            data.put(Constants.encodedString068, attached);
        } catch(JSONException jsonexception) {
            super.onAdDisplayed(data, webView, adData);
            return;
        }
        int l = tempIndex + 27;
        stateIndex = l % 128;
        int i1 = l % 2;
        super.onAdDisplayed(data, webView, adData);
    }

    /**
     * Called afresh for every page event to supply the ad object passed with it. AdHandlerRegistry
     * returns the same host object each time.
     */
    abstract T createAdData(WebView webView);

    /**
     * Entry points PageListener uses to reach this tracker's refresh, the message parser, the
     * tracking switch, the prefix list and the client wrapper.
     */
    static void refreshView(AdWebViewTracker<?> tracker, WebView webView) {
        int i = tempIndex + 1;
        stateIndex = i % 128;
        int i1 = i % 2;
        tracker.refresh(webView);
        int i2 = tempIndex + 5;
        stateIndex = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 37 / 0;
        }
    }

    static JSONObject readMessage(String message) {
        int i = tempIndex + 49;
        stateIndex = i % 128;
        int i1 = i % 2;
        JSONObject object = parseMessage(message);
        int i2 = stateIndex + 1;
        tempIndex = i2 % 128;
        int i3 = i2 % 2;
        return object;
    }

    static boolean isTrackingEnabled(AdWebViewTracker<?> tracker) {
        int i = tempIndex + 101;
        stateIndex = i % 128;
        boolean enabled = tracker.trackingEnabled;
        if (i % 2 != 0) {
            Object[] arrayOfObject = null;
            int length = arrayOfObject.length;
        }
        return enabled;
    }

    static List<String> getReportedUrlPrefixes(AdWebViewTracker<?> tracker) {
        int i = stateIndex + 43;
        tempIndex = i % 128;
        List<String> list = tracker.reportedUrlPrefixes;
        if (i % 2 == 0) {
            int i1 = 45 / 0;
        }
        int i2 = tempIndex + 27;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
        return list;
    }

    /**
     * The wrapper of mainTracker, or null before any track. It is passed in the third argument
     * position of onAdClickedFromJs and onAdClicked.
     */
    static WebViewClientWrapper getClientWrapper(AdWebViewTracker<?> tracker) {
        if (tracker.mainTracker != null) {
            int i = tempIndex + 9;
            stateIndex = i % 128;
            if (i % 2 == 0) {
                return tracker.mainTracker.getWebViewClientWrapper();
            }
            WebViewClientWrapper wrapper = tracker.mainTracker.getWebViewClientWrapper();
            int i1 = 90 / 0;
            return wrapper;
        }
        int i = tempIndex + 21;
        stateIndex = i % 128;
        int i1 = i % 2;
        return null;
    }

    // Receives the page events of a tracked WebView and forwards them to the owning tracker.
    static final class PageListener implements PageEventListener {

        private static int callIndex = 1;
        private static int countState;
        private static char[] charTable = Placeholders.chars(136);
        private static long keyMask = -5167266232342713358L;

        /**
         * The owning tracker; every event ends in one of its callbacks or in refresh.
         */
        private AdWebViewTracker tracker;

        PageListener(AdWebViewTracker tracker) {
            this.tracker = tracker;
        }

        /**
         * call is split at its first '?', so "x?y" gives command "x" and message "y"; a call
         * without '?' throws StringIndexOutOfBoundsException. The command is checked against five
         * fixed six-character names. In order they lead to refresh, to a display with the parsed
         * message, to a click from JS, to a custom event without the showVisibility key, and to
         * ErrorLogger.logMessage with four fields. Any other command is ignored.
         */
        @Override
        public final void onSchemeCall(WebView webView, String scheme, String call)
        {
            int j = countState + 75;
            callIndex = j % 128;
            int k = j % 2;
            String command = call.substring(0, call.indexOf('?'));
            String message = call.substring(1 + call.indexOf('?'));
            if(command.equals(decodeChars(6, '\0', 0).intern()))
            {
                int i1 = countState + 91;
                callIndex = i1 % 128;
                int i2 = i1 % 2;
                refreshView(tracker, webView);
                return;
            }
            if(command.equals(decodeChars(6, '\0', 6).intern()))
            {
                JSONObject json;
                int i1 = countState + 13;
                callIndex = i1 % 128;
                if(i1 % 2 == 0)
                {
                    json = readMessage(message);
                    tracker.dispatchAdDisplayed(json, webView, tracker.createAdData(webView));
                    ((Object) null).hashCode();
                } else
                {
                    json = readMessage(message);
                    tracker.dispatchAdDisplayed(json, webView, tracker.createAdData(webView));
                }
                return;
            }
            if(command.equals(decodeChars(6, '\0', 12).intern()))
            {
                JSONObject json = readMessage(message);
                tracker.onAdClickedFromJs(json, webView, getClientWrapper(tracker), tracker.createAdData(webView));
                return;
            }
            if(command.equals(decodeChars(6, '\0', 18).intern()))
            {
                JSONObject json = readMessage(message);
                json.remove(Constants.showVisibility);
                tracker.onCustomEvent(json, webView, tracker.createAdData(webView));
                return;
            }
            if(command.equals(decodeChars(6, '\0', 24).intern()))
            {
                JSONObject json = readMessage(message);
                ErrorLogger.logMessage(json.optString(decodeChars(6, '\u284D', 30).intern()), json.optString(decodeChars(6, '\0', 36).intern()), json.optString(decodeChars(6, '\0', 42).intern()), json.optString(decodeChars(6, '\u8109', 48).intern()));
                int j1 = callIndex + 41;
                countState = j1 % 128;
                int k1 = j1 % 2;
            }
        }

        /**
         * A newly loaded page gets refresh, so the script can be injected again.
         */
        @Override
        public final void onPageLoaded(WebView webView)
        {
            int i3 = countState + 99;
            callIndex = i3 % 128;
            if(i3 % 2 == 0)
            {
                refreshView(tracker, webView);
                int i4 = 97 / 0;
            } else
            {
                refreshView(tracker, webView);
            }
            int i = countState + 53;
            callIndex = i % 128;
            if(i % 2 == 0)
            {
                int i5 = 87 / 0;
            }
        }

        /**
         * The raw message becomes {params: {message, method: showContent}} under the Constants
         * keys, and this PageListener is passed as the third argument. A failure while building it
         * is logged and the message is dropped.
         */
        @Override
        public final void onJsMessage(WebView webView, String message)
        {
            int i;
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put(Constants.WCC_MESSAGE_KEY, message);
                jsonobject.put(Constants.WCC_METHOD_NAME_KEY, Constants.showContent);
                JSONObject jsonobject1 = new JSONObject();
                jsonobject1.put(Constants.WCC_PARAMS_KEY, jsonobject);
                tracker.onWebChromeClientEvent(jsonobject1, webView, this, tracker.createAdData(webView));
            }
            catch(Exception exception)
            {
                ErrorLogger.logError(decodeChars(23, '\uBFDB', 57).intern(), decodeChars(29, '\u41AB', 107).intern(), exception, false);
                return;
            }
            i = callIndex + 41;
            countState = i % 128;
            if(i % 2 != 0)
            {
                Object aobj[] = null;
                int j = aobj.length;
            }
        }

        // Reports only URLs that start with one of the configured prefixes; with no prefixes every URL is reported.
        @Override
        public final void onUrlChanged(WebView webView, String url, boolean hashChange)
        {
            // With tracking off nothing is reported. With prefixes "ab" and "cd", the URL "abx" is
            // reported and "xab" is dropped.
            if(isTrackingEnabled(tracker))
            {
                boolean hasPrefixes;
                int j = countState + 17;
                callIndex = j % 128;
                if(j % 2 == 0)
                {
                    List<String> prefixes = getReportedUrlPrefixes(tracker);
                    int i1 = 21 / 0;
                    hasPrefixes = prefixes != null;
                } else
                {
                    hasPrefixes = getReportedUrlPrefixes(tracker) != null;
                }
                if(hasPrefixes && !getReportedUrlPrefixes(tracker).isEmpty())
                {
                    Iterator<String> iterator = getReportedUrlPrefixes(tracker).iterator();
                    while(iterator.hasNext())
                    {
                        if(url.startsWith(iterator.next()))
                        {
                            reportClick(webView, url, hashChange);
                            return;
                        }
                    }
                    return;
                }
                reportClick(webView, url, hashChange);
                int l = countState + 11;
                callIndex = l % 128;
                if(l % 2 == 0)
                {
                    ((Object) null).hashCode();
                }
            }
        }

        /**
         * Builds the click record from the new URL, a fixed label and the WebView's original URL,
         * adding the hash flag only when it is true. A JSONException is logged, and the click is
         * still reported with whatever was filled in.
         */
        private void reportClick(WebView webView, String url, boolean hashChange)
        {
            JSONObject jsonobject = new JSONObject();
            try
            {
                jsonobject.put(Constants.encodedString029, url);
                jsonobject.put(Constants.encodedString050, decodeChars(3, '\0', 54).intern());
                jsonobject.put(Constants.encodedString051, webView.getOriginalUrl());
                if(hashChange)
                {
                    jsonobject.put(Constants.encodedString052, true);
                    int i = countState + 91;
                    callIndex = i % 128;
                    int i1 = i % 2;
                }
            }
            catch(JSONException jsonexception)
            {
                LogUtils.LogError(decodeChars(23, '\uBFDB', 57).intern(), (new StringBuilder()).append(decodeChars(27, '\u73C7', 80).intern()).append(jsonexception.getLocalizedMessage()).toString());
                tracker.onAdClicked(jsonobject, webView, getClientWrapper(tracker), tracker.createAdData(webView));
                return;
            }
            int j = callIndex + 73;
            countState = j % 128;
            int k = j % 2;
            tracker.onAdClicked(jsonobject, webView, getClientWrapper(tracker), tracker.createAdData(webView));
        }

        /**
         * Each of the count characters is charTable[startIndex + i] XOR i * keyMask XOR argChar,
         * cast to char. The commands in onSchemeCall read six characters each, at offsets 0, 6,
         * 12, 18 and 24.
         */
        private static String decodeChars(int count, char argChar, int startIndex) {
            char[] cSequence;
            int i2 = callIndex + 109;
            countState = i2 % 128;
            int i3 = i2 % 2;
            cSequence = new char[count];
            int i4 = 0;
            while (true) {
                int i5 = 1;
                if (i4 >= count)  {
                    i5 = 0;
                }
                if (i5 == 0)
                    break;
                cSequence[i4] = (char)(charTable[startIndex + i4] ^ i4 * keyMask ^ argChar);
                i4++;
            }
            String result = new String(cSequence);
            int i6 = callIndex + 123;
            countState = i6 % 128;
            int i7 = i6 % 2;
            return result;
        }
    }
}
