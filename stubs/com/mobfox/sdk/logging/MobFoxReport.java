// Stand-in for the MobFox SDK class com.mobfox.sdk.logging.MobFoxReport, named only to detect that SDK; the host app supplies the real one.
package com.mobfox.sdk.logging;

public class MobFoxReport {
}
