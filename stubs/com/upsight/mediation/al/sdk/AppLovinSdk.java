// Stand-in for the AppLovin SDK as bundled by Upsight, SDK class com.upsight.mediation.al.sdk.AppLovinSdk, named only to detect that SDK; the host app supplies the real one.
package com.upsight.mediation.al.sdk;

public class AppLovinSdk {
}
