/*
 * Installs the ad-tracking hook: the integration's constructor schedules this runnable on the main
 * thread, and the runnable finds NativeAd's static WeakHashMap and swaps in a WeakMapWrapper built
 * around the current map. It passes itself to the wrapper so that code holding the wrapper can
 * reach the integration. If the field is missing, nothing changes. Any exception is reported to
 * the agent with strings rebuilt by decode, and the map is left as it was.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class InitHookRunnable extends SafeRunnable {
  private static short[] encodedShorts;
  private static byte[] encodedBytes = {-115, 119, -119, 113, -127, -118, -99, 103, 111, -115, 117, -109, -109, 106,
      120, -99, 100, 124, -128, -115, 125, -126, -126, -101, -90, 95, 117, 127, 126, -128, 124, 72, 68, 6, -4, -88,
      74, -78, 84, -76, 9, -9, -68, 18, -2, -66, 66, -78, 71, 72, -75, 20, -23, 68, -70, 71, 106, -121, 123, 118,
      -122, 121, 121, 96, 0, 0, 0};
  private static final int CHAR_BASE = 292343713;
  private static final int LENGTH_BIAS = 52;
  private static final int INDEX_BASE = 657220262;

  /**
   * Package-visible so that code holding the wrapper, such as ReferenceRunnable, can reach the
   * integration.
   */
  final NativeAdIntegration integration;

  InitHookRunnable(NativeAdIntegration integration) {
    this.integration = integration;
  }

  @Override
  public void safeRun() {
    try {
      Field field = integration.findListenerField();
      if (field == null) {
        return;
      }
      field.setAccessible(true);
      // get(null) and set(null, ...) rely on findListenerField asking for a static field, and the
      // unchecked cast assumes the field holds a map of this shape.
      WeakHashMap<NativeAd, WeakReference<NativeAd>> previousMap =
          (WeakHashMap<NativeAd, WeakReference<NativeAd>>) field.get(null);
      field.set(null, new WeakMapWrapper(this, previousMap));
    } catch (Exception e) {
      integration.getAgent().sendErrorForIntegration(
          decode((short) 0, (byte) -128, -657220262, -292343630, -20).intern(),
          decode((short) 0, (byte) 71, -657220231, -292343644, -25).intern(),
          decode((short) 0, (byte) 123, -657220205, -292343643, -44).intern(), e
      );
    }
  }

  // Rebuilds a string from the encoded table, walking it backwards from its last char.
  private static String decode(short delta, byte mask, int offset, int first, int length) {
    StringBuilder builder = new StringBuilder();
    // Lengths are stored offset by LENGTH_BIAS. A length argument of -53 gives -1, which means the
    // real length is read from the table entry at the offset.
    int count = length + LENGTH_BIAS;
    boolean lengthFromTable = count == -1;
    if (lengthFromTable) {
      byte[] bytes = encodedBytes;
      if (bytes != null) {
        count = (byte) (bytes[INDEX_BASE + offset] + LENGTH_BIAS);
      } else {
        count = (short) (encodedShorts[INDEX_BASE + offset] + LENGTH_BIAS);
      }
    }
    if (count > 0) {
      // Reading starts at the last char position and moves down one entry per char. When the
      // length came from the table, the text starts one entry further on, past that length entry.
      int index = offset + count - 2 + INDEX_BASE + (lengthFromTable ? 1 : 0);
      char c = (char) (first + CHAR_BASE);
      builder.append(c);
      for (int n = 1; n < count; n++) {
        int next;
        short step;
        if (encodedBytes == null) {
          short[] shorts = encodedShorts;
          next = index - 1;
          step = (short) (shorts[index] + delta);
        } else {
          byte[] bytes = encodedBytes;
          next = index - 1;
          step = (byte) (bytes[index] + delta);
        }
        // Each char is the previous char plus the masked table step, so only the first char comes
        // straight from first and the rest are running differences.
        c += step ^ mask;
        index = next;
        builder.append(c);
      }
    }
    return builder.toString();
  }
}
