// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient.
// The host app supplies the real one. This stand-in has no Play services to ask, so it fails as the
// real client does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
