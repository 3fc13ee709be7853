// Stand-in for the Amazon Mobile Ads SDK class com.amazon.device.ads.AdRegistration, named only to detect that SDK; the host app supplies the real one.
package com.amazon.device.ads;

public class AdRegistration {
}
