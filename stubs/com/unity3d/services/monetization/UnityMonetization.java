// Stand-in for the Unity Monetization SDK class com.unity3d.services.monetization.UnityMonetization, named only to detect that SDK; the host app supplies the real one.
package com.unity3d.services.monetization;

public class UnityMonetization {
}
