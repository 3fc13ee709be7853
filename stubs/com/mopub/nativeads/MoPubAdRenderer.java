// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubAdRenderer: a renderer of native ad views.
// The host app supplies the real SDK.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
