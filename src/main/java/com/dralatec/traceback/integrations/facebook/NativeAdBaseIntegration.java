/*
 * Hooks native ads built on NativeAdBase. Its constructor posts a WeakMapInstallRunnable to the
 * main thread. findListenerMapField locates the static WeakHashMap to replace, first through a
 * holder field of NativeAdBase and otherwise by searching the fields of a fresh NativeAd.
 * wrapListener finds the NativeAdListener field reachable from an ad and swaps in a
 * NativeAdListenerWrapper, which forwards calls to the old listener. Failures go to the agent as
 * integration errors, and the method then returns null or false. The register, setupListeners and
 * destroy overrides do nothing.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

final class NativeAdBaseIntegration extends FacebookNativeAdIntegration {
    /**
     * These four chars form the key for TeaCipher.decipherBlock in decodeString, passed in the
     * order one, four, three, two.
     */
    private static char xorKeyOne = '\u8397';
    private static char xorKeyTwo = '\uca93';
    private static char xorKeyThree = '\uc82b';
    private static char xorKeyFour = '\ua0d2';

    NativeAdBaseIntegration(DralatecConnector connector) {
        super(connector);
        // The map hook is set up once per instance, right at construction and on the main thread.
        this.runOnMainThread(new WeakMapInstallRunnable(NativeAdBaseIntegration.this));
    }

    // Locates the WeakHashMap field to be replaced.
    final Field findListenerMapField() {
        try {
            NativeAdBaseIntegration self = NativeAdBaseIntegration.this;
            // The first path reads the field declarations of NativeAdBase and then of the holder
            // field's type, without creating an ad.
            Field holderField = getAgent().getFirstFieldOfType(NativeAdBase.class, Object.class, false);
            if (holderField != null) {
                Field listenerMapField = getAgent().getFirstFieldOfType(holderField.getType(), WeakHashMap.class, Modifier.STATIC, 0);
                if (listenerMapField != null) {
                    return listenerMapField;
                }
            }

            // Fall back to searching the fields of a sample ad instance.
            NativeAd sampleAd = new NativeAd(getContext(), null);
            ObjectField weakHashMapField = getAgent().getObjectField(sampleAd, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                    // Any field whose current value is a WeakHashMap matches, whatever its
                    // declared type.
                    return objectField.getField().getType() != null && objectField.getValue() != null
                            && objectField.getValue() instanceof WeakHashMap;
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object member) {
                    return self.getAgent().getFields(member, true);
                }
            }, getNativeScopePackages(), 2);
            if (weakHashMapField != null) {
                return weakHashMapField.getField();
            }
            return null;
        } catch (Exception e) {
            // The error is reported, and null then falls through to the caller.
            getAgent().sendErrorForIntegration(decodeString("").intern(),
                    decodeString("").intern(),
                    decodeString("").intern(),
                    e);
        }
        return null;
    }

    // Wraps the listener object
    boolean wrapListener(NativeAdBase ad) {
        try {
            NativeAdBaseIntegration self = NativeAdBaseIntegration.this;
            ObjectField primaryResult = getAgent().getObjectField(ad, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                    // Only a field declared exactly as NativeAdListener matches, because equals is
                    // used instead of isAssignableFrom.
                    return objectField.getField().getType().equals(NativeAdListener.class);
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object member) {
                    return self.getAgent().getFields(member, true);
                }
            }, getNativeScopePackages(), 4);

            if (primaryResult != null) {
                // The field is made accessible before its value is read and replaced.
                primaryResult.getField().setAccessible(true);
                NativeAdListener currentListener = (NativeAdListener) primaryResult.getValue();
                // This check keeps a second call on the same ad from wrapping the wrapper. That
                // call returns false instead.
                if (!(currentListener instanceof NativeAdListenerWrapper)) {
                    primaryResult.setValue(new NativeAdListenerWrapper(currentListener));
                    return true;
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString("").intern(),
                    decodeString("").intern(),
                    decodeString("").intern(),
                    e);
        }

        // False covers three cases: no matching field, a listener already wrapped, or a caught
        // exception.
        return false;
    }

    // Decodes an encoded string with TeaCipher
    private static String decodeString(String obfuscatedString) {
        // The text is deciphered two chars at a time, so its length must be even or chars[i + 1]
        // goes out of range.
        char[] chars = obfuscatedString == null ? null : obfuscatedString.toCharArray();
        char[] plainTextChar = new char[chars.length];
        char[] block = new char[2];

        for (int i = 0; i < chars.length; i += 2) {
            block[0] = chars[i];
            block[1] = chars[i + 1];
            TeaCipher.decipherBlock(block, xorKeyOne, xorKeyFour, xorKeyThree, xorKeyTwo);
            plainTextChar[i] = block[0];
            plainTextChar[i + 1] = block[1];
        }
        // The first decoded char holds the length of the text
        return new String(plainTextChar, 1, plainTextChar[0]);
    }

    @Override
    public final void destroy() {
        // No-op.
    }

    // Wraps NativeAdListener method calls
    final class NativeAdListenerWrapper extends ListenerForwarder implements NativeAdListener {

        /**
         * wrapListener passes the NativeAdListener it found, which is what the cast in
         * onMediaDownloaded relies on.
         */
        public NativeAdListenerWrapper(AdListener listener) {
            super(listener);
        }

        @Override
        public final void onMediaDownloaded(Ad ad) {
            // A null original listener is allowed, and the call is then simply dropped.
            if (listener != null) {
                ((NativeAdListener) listener).onMediaDownloaded(ad);
            }
        }

        @Override
        public final boolean shouldTrack(Ad ad) {
            // Only ads of type NativeAdBase are reported as tracked by this wrapper.
            return ad instanceof NativeAdBase;
        }
    }

    /**
     * All hooking starts from the runnable posted in the constructor, so this and setupListeners
     * have nothing to do.
     */
    @Override
    public final void register() {
        // No-op.
    }

    @Override
    public final void setupListeners() {
        // No-op.
    }
}
