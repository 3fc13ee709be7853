// Stand-in for the Unity Ads SDK class com.unity3d.ads2.UnityAds, named only to detect that SDK; the host app supplies the real one.
package com.unity3d.ads2;

public class UnityAds {
}
