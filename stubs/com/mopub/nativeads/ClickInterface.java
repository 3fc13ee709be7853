// Stand-in for the MoPub SDK's com.mopub.nativeads.ClickInterface: implemented by native ads that handle clicks.
// The host app supplies the real SDK.
package com.mopub.nativeads;

public interface ClickInterface {
}
