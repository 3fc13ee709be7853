// Stand-in for the Facebook Audience Network SDK's internal DisplayAdController: only its type is checked here.
// The host app supplies the real SDK.
package com.facebook.ads.internal;

public class DisplayAdController {
}
