// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds, named only to detect that SDK; the host app supplies the real one.
package com.google.android.gms.ads;

public class MobileAds {
}
