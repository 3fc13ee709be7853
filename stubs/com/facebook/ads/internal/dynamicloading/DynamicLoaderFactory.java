// Stand-in for the Facebook Audience Network SDK's DynamicLoaderFactory: gives the object whose class loader
// loads the SDK's classes. The host app supplies the real SDK.
package com.facebook.ads.internal.dynamicloading;

public class DynamicLoaderFactory {
    private static final DynamicLoaderFactory LOADER = new DynamicLoaderFactory();

    public static Object getDynamicLoader() {
        return LOADER;
    }
}
