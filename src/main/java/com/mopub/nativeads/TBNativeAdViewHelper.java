package com.mopub.nativeads;

/**
 * Gives the class of the SDK's native view registry, which only this package can see.
 */
public final class TBNativeAdViewHelper {

    private TBNativeAdViewHelper() {
    }

    public static Class<?> ॱ() {
        return NativeAdViewHelper.class;
    }
}
