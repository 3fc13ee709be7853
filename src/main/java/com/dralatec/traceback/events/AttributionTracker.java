package com.dralatec.traceback.events;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttributionTracker {

    KeevaStore store;
    EventEngine callback;

    private List<AttributionInitializer> trackers = new ArrayList<>();

    public AttributionTracker(Context context, EventEngine callback) {
        store = new KeevaStore(context, decode('\u595a', 0, 27).intern(), decode('\ude02', 27, 26).intern());
        this.callback = callback;
    }

    private static char[] decodeTable = Placeholders.chars(498);

    private static long decodeSeed = 5733550628133865114L;

    static String decode(char seed, int offset, int length) {

        char[] txt = new char[length];
        for (int i = 0; i < length; i++) {
            txt[i] = (char) (decodeTable[offset + i] ^ i * decodeSeed ^ seed);
        }
        return new String(txt);
    }

    public final void start(Context context) {
        try {
            if (checkAppsFlyer()) {
                trackers.add(new AppsFlyerAttribution());
            }

            if (checkAdjust()) {
                trackers.add(new AdjustAttributionFetcher());
            }

            if (checkKochava()) {
                trackers.add(KochavaAttribution.createInstance());
            }

            if (checkSingular()) {
                trackers.add(new SingularAttribution());
            }

            if (checkTenjin()) {
                trackers.add(new TenjinAttribution());
            }

            if (checkYandex()) {
                trackers.add(new YandexAttribution());
            }

            trackers.add(new InstallBroadcastAttribution());

            for (final AttributionInitializer initializer : trackers) {
                initializer.initialize(context, new AttributionListener() {
                    @Override
                    public final void onAttribution(final String event, final Map<String, String> tags, final String value) {
                        if (tags != null) {
                            final String shortChecksum = Integer.toHexString(tags.hashCode());

                            store.getNonEncryptedValueAsync(decode('\u0000', 119, 14).intern() + event, new TrackerCallback(AttributionTracker.this, shortChecksum, event, tags, value));
                        }
                    }
                });
            }

        }catch (Throwable ex) {
           ErrorLogger.logWithJson(decode('\u0000', 53, 25).intern(),
                    decode('\u2198', 78, 30).intern(),
                    decode('\u0000', 108, 11).intern(),
                    ex,
                   null );
        }

    }

    protected abstract Class loadAdjustClass() throws ClassNotFoundException;

    protected abstract Class loadAppsFlyerClass() throws ClassNotFoundException;

    protected abstract Class loadKochavaClass() throws ClassNotFoundException;

    protected abstract Class loadSingularClass() throws ClassNotFoundException;

    protected abstract Class loadTenjinClass() throws ClassNotFoundException;

    protected abstract Class loadYandexClass() throws ClassNotFoundException;

    static JSONObject buildEventJson(String event, Map<String, String> tags, String value){
        JSONObject json = new JSONObject();
        try {
            json.put(decode('\u50dd', 168, 3).intern(), event);
            json.put(decode('\u71e1', 171, 3).intern(), new JSONObject(tags));
            json.put(decode('\u0000', 174, 4).intern(), value);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u0000', 53, 25).intern(), decode('\u3de6', 178, 30).intern(), e);
        }
        return json;
    }

    public final void reportEvent(Context context, JSONObject data){
        try {
            if (checkAppsFlyer()) {
                AppsFlyerAttribution.reportInstall(context, data);
            }
        }catch (Throwable ex){
            ErrorLogger.logWithJson(decode('\u0000', 53, 25).intern(),
                    decode('\u62ff', 133, 26).intern(),
                    decode('\u9404', 159, 9).intern(),
                    ex,
                    null);
        }
    }

    private boolean checkAppsFlyer() {
        try {
            loadAppsFlyerClass();
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u0000', 208, 23).intern());
            return true;
        } catch (Throwable ex) {
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u0000', 231, 28).intern());
            return false;
        }
    }

    private boolean checkAdjust() {
        try {
            loadAdjustClass();
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u0000', 259, 20).intern());
            return true;
        } catch (Throwable ex) {
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u0000', 279, 25).intern());
            return false;
        }
    }

    private boolean checkKochava() {
        try {
            loadKochavaClass();
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u6e8a', 304, 21).intern());
            return true;
        } catch (Throwable ex) {
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\ua41c', 325, 26).intern());
            return false;
        }
    }

    private boolean checkSingular() {
        try {
            loadSingularClass();
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u64e5', 351, 22).intern());
            return true;
        } catch (Throwable ex) {
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u51af', 373, 27).intern());
            return false;
        }
    }

    private boolean checkTenjin() {
        try {
            loadTenjinClass();
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\uf7b2', 400, 20).intern());
            return true;
        } catch (Throwable ex) {
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u9a76', 420, 25).intern());
            return false;
        }
    }

    private boolean checkYandex() {
        try {
            loadYandexClass();
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u0000', 445, 24).intern());
            return true;
        } catch (Throwable ex) {
            LogUtils.LogDebug(decode('\u0000', 53, 25).intern(), decode('\u0000', 469, 29).intern());
            return false;
        }
    }

    static final class KnownSdkLoader extends NamedSdkLoader{

        public KnownSdkLoader(Context context, EventEngine callback) {
            super(context, callback);
        }

        @Override
        protected final Class loadAdjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class loadAppsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class loadKochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class loadSingularClass() throws ClassNotFoundException {
            return Singular.class;
        }

        @Override
        protected final Class loadTenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }

        @Override
        protected final Class loadYandexClass() throws ClassNotFoundException {
            return YandexMetrica.class;
        }
    }

    static class NamedSdkLoader extends AttributionTracker {

        private static char key = '\u0006';
        private static char[] charTable = {};

        // Decodes the class name pair by pair on a key grid; equal pairs and an odd last character are only shifted.
        private static String decodeClassName(String args, int limit, byte offset) {
            char[] encodedChars = args != null ? args.toCharArray() : null;
            char[] table = charTable;
            char gridKey = key;
            char[] decoded = new char[limit];

            if ((limit % 2) != 0) {
                --limit;
                decoded[limit] = (char) (encodedChars[limit] - offset);
            }

            if (limit > 1) {
                for (int i = 0; i < limit; i += 2) {

                    if (encodedChars[i] == encodedChars[i + 1]) {
                        decoded[i] = (char) (encodedChars[i] - offset);
                        decoded[i + 1] = (char) (encodedChars[i + 1] - offset);
                        continue;
                    }

                    int firstRow = CharMath.rowOf(encodedChars[i], gridKey);
                    int firstCol = CharMath.colOf(encodedChars[i], gridKey);
                    int secondRow = CharMath.rowOf(encodedChars[i + 1], gridKey);
                    int secondCol = CharMath.colOf(encodedChars[i + 1], gridKey);

                    if (firstCol == secondCol) {
                        firstRow = CharMath.wrapCoord(firstRow, gridKey);
                        secondRow = CharMath.wrapCoord(secondRow, gridKey);
                        int firstCell = CharMath.cellAt(firstRow, firstCol, gridKey);
                        int secondCell = CharMath.cellAt(secondRow, secondCol, gridKey);
                        decoded[i] = table[firstCell];
                        decoded[i + 1] = table[secondCell];
                    } else {
                        if (firstRow == secondRow) {

                            firstCol = CharMath.wrapCoord(firstCol, gridKey);

                            secondCol = CharMath.wrapCoord(secondCol, gridKey);

                            int firstCell = CharMath.cellAt(firstRow, firstCol, gridKey);

                            int secondCell = CharMath.cellAt(secondRow, secondCol, gridKey);

                            decoded[i] = table[firstCell];
                            decoded[i + 1] = table[secondCell];
                        } else {
                            int firstCell = CharMath.cellAt(firstRow, secondCol, gridKey);
                            int secondCell = CharMath.cellAt(secondRow, firstCol, gridKey);
                            decoded[i] = table[firstCell];
                            decoded[i + 1] = table[secondCell];
                        }

                    }

                }
            }

            return new String(decoded);
        }

        public NamedSdkLoader(Context context, EventEngine callback) {
            super(context, callback);
        }

        @Override
        protected Class loadAdjustClass() throws ClassNotFoundException {
            String classname = decodeClassName("", 21, (byte) 26);
            return Class.forName(classname.intern());
        }

        @Override
        protected Class loadAppsFlyerClass() throws ClassNotFoundException {
            String classname = decodeClassName("", 26, (byte) 50);
            return Class.forName(classname.intern());
        }

        @Override
        protected Class loadKochavaClass() throws ClassNotFoundException {
            String classname = decodeClassName("", 24, (byte) 115);
            return Class.forName(classname.intern());
        }

        @Override
        protected Class loadSingularClass() throws ClassNotFoundException {
            String classname = decodeClassName("", 25, (byte) 80);
            return Class.forName(classname.intern());
        }

        @Override
        protected Class loadTenjinClass() throws ClassNotFoundException {
            String classname = decodeClassName("", 28, (byte) 20);
            return Class.forName(classname.intern());
        }

        @Override
        protected Class loadYandexClass() throws ClassNotFoundException {
            String classname = decodeClassName("", 32, (byte) 115);
            return Class.forName(classname.intern());
        }

    }

}
