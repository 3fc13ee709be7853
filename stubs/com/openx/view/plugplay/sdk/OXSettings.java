// Stand-in for the OpenX SDK class com.openx.view.plugplay.sdk.OXSettings, named only to detect that SDK; the host app supplies the real one.
package com.openx.view.plugplay.sdk;

public class OXSettings {
}
