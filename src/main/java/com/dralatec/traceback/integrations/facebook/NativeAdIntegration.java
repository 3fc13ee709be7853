/*
 * Hooks Facebook's NativeAd so that each ad's AdListener is replaced by a ListenerWrapper built
 * around the original listener. At construction it schedules InitHookRunnable, which uses
 * findListenerField to swap NativeAd's static map. Later callbacks call resolveListenerField and
 * then either wrapListenerField on the direct field or wrapListener for a deeper search.
 * Reflection failures are reported to the agent with strings rebuilt by decrypt. The register,
 * setupListeners and destroy overrides are empty, so all the work runs through the scheduled
 * runnables.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

final class NativeAdIntegration extends FacebookNativeAdIntegration {
  /**
   * Static, so the field found on the first ad is shared by every instance and reused for later
   * ads without checking their class. While the lookup keeps failing, it is retried on each call.
   */
  private static Field cachedListenerField;
  // key used by decrypt()
  private static final int[] STRING_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  NativeAdIntegration(DralatecConnector connector) {
    super(connector);
    runOnMainThread(new InitHookRunnable(this));
  }

  /**
   * Looks first for a static WeakHashMap declared on NativeAd. Failing that, it takes NativeAd's
   * first Object-typed field and looks for the static map on that field's declared type. Returns
   * null when neither exists or when the lookup throws.
   */
  final Field findListenerField() {
    try {
      Field field = getAgent()
          .getFirstFieldOfType(NativeAd.class, WeakHashMap.class, Modifier.STATIC, 0);
      if (field != null) {
        return field;
      } else {
        Field holderField =
            getAgent().getFirstFieldOfType(NativeAd.class, Object.class, false);
        if (holderField != null) {
          return getAgent().getFirstFieldOfType(holderField.getType(), WeakHashMap.class, Modifier.STATIC, 0);
        }
      }
    } catch (Exception e) {
      getAgent().sendErrorForIntegration(
          decrypt(new int[]{-2112696072, 1724757584, -997115037, -556274380, 753377247,
              -1314133346, -1174091378, 1798359956, 2139518393, 1808571216, 1382129029, 1815905190,
              1696377960, -1415863590, -1302951230, 476346397}, 32).intern(),
          decrypt(new int[]{896995040, -163017548, 1691938350, -1203154567, 1396263028, 363893516,
              501596092, -599386276, 1623013934, -2047659395, 250275955, -2123325281, 1496548379,
              -7995864}, 25).intern(),
          decrypt(new int[]{-311330436, -394757738, -551445084, -428311811}, 8).intern(), e
      );
      return null;
    }
    return null;
  }

  Field resolveListenerField(NativeAd ad) {
    if (cachedListenerField == null) {
      cachedListenerField = getAgent().getFirstFieldOfType(ad, AdListener.class);
      if (cachedListenerField != null) {
        cachedListenerField.setAccessible(true);
      }
    }
    return cachedListenerField;
  }

  /**
   * Returns true both when a wrapper was just installed and when one was already there, and false
   * only after an error has been reported. ReferenceRunnable treats true as its cue to repeat the
   * wrap later.
   */
  final boolean wrapListenerField(NativeAd ad, Field field) {
    AdListener prevListener;
    try {
      prevListener = (AdListener) field.get(ad);
      // The instanceof check keeps wrappers from nesting when the same ad is processed twice, as
      // happens on the repeated pass.
      if (!(prevListener instanceof ListenerWrapper)) {
        field.set(ad, new ListenerWrapper(prevListener));
      } else {
        return true;
      }
    } catch (Exception e) {
      getAgent().sendErrorForIntegration(
          decrypt(new int[]{-2112696072, 1724757584, -997115037, -556274380, 753377247,
              -1314133346, -1174091378, 1798359956, 2139518393, 1808571216, 1382129029, 1815905190,
              1696377960, -1415863590, -1302951230, 476346397}, 32).intern(),
          decrypt(new int[]{896995040, -163017548, 742537579, -309452569, -695291727, -1641051527,
              740085124, -1132204609, -1718846638, 396476084, -1679829583, -865395387, 1738738469,
              1308174700, -951266863, -232328233, 1815587397, 869884904}, 34).intern(),
          decrypt(new int[]{-311330436, -394757738, -551445084, -428311811}, 8).intern(), e
      );
      return false;
    }
    return true;
  }

  /**
   * Searches the ad's fields, across objects in the native scope packages, for one whose declared
   * type is exactly AdListener, so a field typed as a subtype does not match. Unlike
   * wrapListenerField, it returns false when the listener is already wrapped, so callers see
   * nothing to repeat.
   */
  final boolean wrapListener(NativeAd ad) {
    AdListener prevListener;
    try {
      ObjectField objectField = getAgent().getObjectField(ad,
          new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField objectField) {
              return objectField.getField().getType().equals(AdListener.class);
            }
          }, new FieldGetter() {
            @Override
            public Field[] get(Object object) {
              return getAgent().getFields(object, true);
            }
          }, getNativeScopePackages(), 3);

      if (objectField == null) {
        return false;
      }

      // Made accessible before reading and writing, since the matched field may be private.
      objectField.getField().setAccessible(true);
      prevListener = (AdListener) objectField.getValue();
      if (prevListener instanceof ListenerWrapper) {
        return false; // already wrapped.
      }
      objectField.setValue(new ListenerWrapper(prevListener));
    } catch (Exception e) {
      getAgent().sendErrorForIntegration(
          decrypt(new int[]{-2112696072, 1724757584, -997115037, -556274380, 753377247,
              -1314133346, -1174091378, 1798359956, 2139518393, 1808571216, 1382129029, 1815905190,
              1696377960, -1415863590, -1302951230, 476346397}, 32).intern(),
          decrypt(new int[]{896995040, -163017548, 742537579, -309452569, -695291727, -1641051527,
              740085124, -1132204609, -716905392, 972400811, 1192783192, -1547459560, -717949122,
              893333966, -120097411, -1734994157, 1897757829, -1036645785, -1811510479, 286055706,
              -74371992, 217441765}, 43).intern(),
          decrypt(new int[]{-311330436, -394757738, -551445084, -428311811}, 8).intern(), e
      );
      return false;
    }
    return true;
  }

  // Each int holds two chars; blocks of four chars are deciphered with STRING_KEY.
  private static String decrypt(int[] data, int length) {
    // Each int supplies two chars from its high and low 16 bits, and each pair of ints forms one
    // four-char block, so data must have an even length. The chars array holds 2 * data.length
    // chars and length trims the tail; for example, 16 ints give 32 chars, all of which are kept
    // for length 32.
    char[] block = new char[4];
    char[] chars = new char[data.length << 1];
    // Cloned so that any change convertBlock makes to the key array cannot reach STRING_KEY.
    int[] key = (int[]) STRING_KEY.clone();
    for (int i = 0; i < data.length; i += 2) {
      block[0] = (char) (data[i] >> 16);
      block[1] = (char) data[i];
      block[2] = (char) (data[i + 1] >> 16);
      block[3] = (char) data[i + 1];
      BlowfishCipher.convertBlock(block, key, false);
      int pos = i << 1;
      chars[pos] = block[0];
      chars[pos + 1] = block[1];
      chars[pos + 2] = block[2];
      chars[pos + 3] = block[3];
    }
    return new String(chars, 0, length);
  }

  @Override
  public final void register() {
    // do nothing
  }

  @Override
  public final void setupListeners() {
    // do nothing
  }

  @Override
  public final void destroy() {
    // do nothing
  }

  /**
   * Only NativeAd callbacks count for tracking under this wrapper, and any other Ad type passed to
   * shouldTrack gets false.
   */
  final class ListenerWrapper extends ListenerForwarder {

    ListenerWrapper(AdListener prevListener) {
      super(prevListener);
    }

    @Override
    public final boolean shouldTrack(Ad ad) {
      return ad instanceof NativeAd;
    }
  }
}
