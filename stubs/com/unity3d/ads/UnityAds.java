// Stand-in for the older Unity Ads SDK class com.unity3d.ads.UnityAds, named only to detect that SDK; the host app supplies the real one.
package com.unity3d.ads;

public class UnityAds {
}
