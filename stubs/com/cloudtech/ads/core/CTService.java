// Stand-in for the CloudTech SDK class com.cloudtech.ads.core.CTService, named only to detect that SDK; the host app supplies the real one.
package com.cloudtech.ads.core;

public class CTService {
}
