// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError: only passed through here.
// The host app supplies the real SDK.
package com.facebook.ads;

public class AdError {
}
