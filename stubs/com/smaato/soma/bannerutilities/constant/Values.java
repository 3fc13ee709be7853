// Stand-in for the Smaato SDK class com.smaato.soma.bannerutilities.constant.Values, named only to detect that SDK; the host app supplies the real one.
package com.smaato.soma.bannerutilities.constant;

public class Values {
}
