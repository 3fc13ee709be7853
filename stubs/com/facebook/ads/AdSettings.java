// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AdSettings, named only to detect that SDK; the host app supplies the real one.
package com.facebook.ads;

public class AdSettings {
}
