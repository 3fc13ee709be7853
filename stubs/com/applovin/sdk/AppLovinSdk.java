// Stand-in for the AppLovin SDK class com.applovin.sdk.AppLovinSdk, named only to detect that SDK; the host app supplies the real one.
package com.applovin.sdk;

public class AppLovinSdk {
}
