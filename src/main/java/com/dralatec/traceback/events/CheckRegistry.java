/*
 * Keeps a fixed, ordered table from service names to the ad-network entries that can detect them,
 * and answers whether a named service is present in the running process. The static initializer
 * fills the key table, decodes each name from it and freezes the map, so listKeys and runCheck
 * only read it afterwards. runCheck looks a name up and passes its entries to runChecks. runChecks
 * tries each entry either by loading the class it names or by asking it for its adapter class, as
 * ProbeMode chooses.
 */
package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CheckRegistry {

    /**
     * Multiplier mixed into each decoded character, scaled by the character's position; it is set
     * by initKey before any name is decoded.
     */
    private static long kscale;
    /**
     * pivot and cursor are rewritten by every method; the modulo 128 applied at each assignment
     * keeps them in 0..127.
     */
    private static int pivot = 1;
    /**
     * Character table that every name is decoded from, with each name taking its own consecutive
     * range.
     */
    private static char[] kiv;
    /**
     * Maps a service name to its detection entries in insertion order; a null list marks a name
     * whose check reports false.
     */
    private static Map<String, List<? extends AdNetwork>> checks;
    private static int cursor;

    static {
        // Must run first, because decode reads kiv and kscale, which stay null and zero until
        // initKey assigns them.
        initKey();
        // Insertion order is kept so listKeys returns names in the order written here; if two
        // decoded names were equal, the later put would replace the earlier one.
        Map<String, List<? extends AdNetwork>> map = new LinkedHashMap<>();
        // Ranges lie end to end: this name uses table positions 0 to 7, the next starts at 8, and
        // each offset is the previous offset plus its length, up to 364 + 7 = 371.
        map.put(decode('\u08e3', 0, 8).intern(), Arrays.asList(new AdNetwork[]{new AdColonyNetwork()}));
        // A null list keeps the name visible to listKeys while runCheck returns false for it.
        map.put(decode('\u3aa4', 8, 8).intern(), null);
        map.put(decode('\uc3cb', 16, 5).intern(), Arrays.asList(new AdNetwork[]{new AdSettingsTarget()}));
        map.put(decode('\0', 21, 7).intern(), Arrays.asList(new AdNetwork[]{new AerServNetwork()}));
        map.put(decode('\0', 28, 9).intern(), Arrays.asList(new AdNetwork[]{new AmazonAdsSdkInfo()}));
        // With several entries, the service counts as present if any one succeeds, tried in list
        // order.
        map.put(decode('\0', 37, 8).intern(), Arrays.asList(new AdNetwork[]{new AdapterRefs.VungleAdapter(), new AdapterRefs.VunglePubAdapter()}));
        map.put(decode('\0', 45, 7).intern(), null);
        map.put(decode('\u0496', 52, 8).intern(), null);
        map.put(decode('\0', 60, 10).intern(), Arrays.asList(new AdNetwork[]{new AppTrackerSdkInfo()}));
        map.put(decode('\u7d55', 70, 10).intern(), null);
        map.put(decode('\ub18e', 80, 12).intern(), null);
        map.put(decode('\0', 92, 11).intern(), null);
        map.put(decode('\u6e80', 103, 8).intern(), Arrays.asList(new AdNetwork[]{new MobFoxNetwork()}));
        map.put(decode('\u7ced', 111, 6).intern(), Arrays.asList(new AdNetwork[]{new CTServiceAdapter()}));
        map.put(decode('\u5d18', 117, 5).intern(), Arrays.asList(new AdNetwork[]{new ChartboostSdkInfo()}));
        map.put(decode('\uc967', 122, 4).intern(), Arrays.asList(new AdNetwork[]{new RfmSdkInfo()}));
        map.put(decode('\0', 126, 6).intern(), Arrays.asList(new AdNetwork[]{new FlurrySdkInfo()}));
        map.put(decode('\0', 132, 6).intern(), Arrays.asList(new AdNetwork[]{new FuseSdkTarget()}));
        map.put(decode('\u5cc0', 138, 6).intern(), Arrays.asList(new AdNetwork[]{new FyberTarget()}));
        map.put(decode('\0', 144, 11).intern(), Arrays.asList(new AdNetwork[]{new TouchInfo.AppLovinSdkInfo(), new TouchInfo.AppLovinFallbackSdkInfo()}));
        map.put(decode('\0', 155, 10).intern(), Arrays.asList(new AdNetwork[]{new HeyzapSdkInfo()}));
        map.put(decode('\udc02', 165, 4).intern(), null);
        map.put(decode('\ue528', 169, 8).intern(), Arrays.asList(new AdNetwork[]{new HyprMxTarget()}));
        map.put(decode('\0', 177, 10).intern(), Arrays.asList(new AdNetwork[]{new InMobiSdkInfo()}));
        map.put(decode('\ub036', 187, 6).intern(), null);
        map.put(decode('\u7b4d', 193, 9).intern(), Arrays.asList(new AdNetwork[]{new OpenXSdkInfo()}));
        map.put(decode('\u01c4', 202, 10).intern(), Arrays.asList(new AdNetwork[]{new IronSourceTarget()}));
        map.put(decode('\ud698', 212, 7).intern(), null);
        map.put(decode('\0', 219, 6).intern(), Arrays.asList(new AdNetwork[]{new SmaatoSdkInfo()}));
        map.put(decode('\u19d6', 225, 10).intern(), null);
        map.put(decode('\0', 235, 8).intern(), null);
        map.put(decode('\uc5d7', 243, 5).intern(), Arrays.asList(new AdNetwork[]{new MillennialMediaSdkInfo()}));
        map.put(decode('\u788e', 248, 7).intern(), null);
        map.put(decode('\0', 255, 5).intern(), Arrays.asList(new AdNetwork[]{new MediaBrixSdkInfo()}));
        map.put(decode('\uee0a', 260, 5).intern(), Arrays.asList(new AdNetwork[]{new MoPubSdkInfo()}));
        map.put(decode('\ub082', 265, 9).intern(), null);
        map.put(decode('\ua416', 274, 9).intern(), null);
        map.put(decode('\ucfd8', 283, 6).intern(), null);
        map.put(decode('\0', 289, 7).intern(), Arrays.asList(new AdNetwork[]{new MobileAdsSdkInfo()}));
        map.put(decode('\u9ddc', 296, 6).intern(), Arrays.asList(new AdNetwork[]{new PresageSdkInfo()}));
        map.put(decode('\ua931', 302, 8).intern(), null);
        map.put(decode('\u58a1', 310, 6).intern(), Arrays.asList(new AdNetwork[]{new TapjoyAdapter()}));
        map.put(decode('\0', 316, 8).intern(), null);
        map.put(decode('\u375c', 324, 8).intern(), Arrays.asList(new AdNetwork[]{new AdClassProviders.UnityMonetizationClassProvider(), new AdClassProviders.UnityAdsClassProvider(), new AdClassProviders.LegacyUnityAdsClassProvider()}));
        map.put(decode('\u3656', 332, 6).intern(), Arrays.asList(new AdNetwork[]{new SdkTargets.InneractiveAdTarget(), new SdkTargets.InneractiveManagerTarget()}));
        map.put(decode('\0', 338, 5).intern(), null);
        map.put(decode('\u76ac', 343, 6).intern(), null);
        map.put(decode('\u959c', 349, 8).intern(), Arrays.asList(new AdNetwork[]{new LifeStreetAdapter()}));
        map.put(decode('\0', 357, 7).intern(), Arrays.asList(new AdNetwork[]{new YouAppiAdapter()}));
        map.put(decode('\u2318', 364, 7).intern(), null);
        // The map becomes read-only, so callers cannot add or remove services.
        checks = Collections.unmodifiableMap(map);
        int i = pivot + 63;
        cursor = i % 128;
        int i1 = i % 2;
    }

    static List<String> listKeys() {
        // The keys are copied into a new list, so callers may change it without affecting the
        // registry.
        List<String> keys = new ArrayList<>(checks.keySet());
        int i = cursor + 17;
        pivot = i % 128;
        if ((i % 2 == 0 ? 76 : 72) != 72) {
            try {
                int a = 60 / 0;
                return keys;
            } catch (Throwable th) {
                throw th;
            }
        }
        return keys;
    }

    /**
     * Names must match a decoded key exactly; an unknown name and a name mapped to null both give
     * false.
     */
    static boolean runCheck(String serviceName) {
        int i = cursor + 89;
        pivot = i % 128;
        List<? extends AdNetwork> networks;
        if (i % 2 == 0) {
            networks = checks.get(serviceName);
            int missing;
            try {
                ((CheckRegistry) null).superHashCode();
                missing = networks != null ? 0 : 1;
            } catch (Throwable th) {
                throw th;
            }
            if (missing == 1) {
                return false;
            }
        } else {
            networks = checks.get(serviceName);
            if (!(null != networks)) {
                return false;
            }
        }
        int i2 = pivot + 43;
        cursor = i2 % 128;
        int i3 = i2 % 2;
        return runChecks(networks);
    }

    // Returns true as soon as one entry is found; failing entries are skipped.
    private static boolean runChecks(List<? extends AdNetwork> networks) {
        // An empty list never enters the loop and yields false.
        Iterator<? extends AdNetwork> iterator = networks.iterator();
        int i = cursor + 121;
        pivot = i % 128;
        int i1 = i % 2;
        while (iterator.hasNext()) {
            int pv = cursor + 61;
            pivot = pv % 128;
            AdNetwork network;
            boolean direct;
            if (pv % 2 == 0) {
                network = iterator.next();
                try {
                    // ProbeMode is asked again for each entry, and an exception from it skips only
                    // that entry.
                    boolean enabled = ProbeMode.useAdapterCheck();
                    ((CheckRegistry) null).superHashCode();
                    direct = enabled;
                } catch (Throwable th) {
                    continue;
                }
            } else {
                network = iterator.next();
                try {
                    direct = ProbeMode.useAdapterCheck();
                } catch (Throwable th) {
                    continue;
                }
            }
            // Class-name route: the entry counts as present when Class.forName can load the class
            // it names; any Throwable, linkage errors included, moves on to the next entry.
            if (!direct) {
                try {
                    Class.forName(network.getName());
                } catch (Throwable th) {
                    continue;
                }
                int i2 = cursor + 27;
                pivot = i2 % 128;
                int i3 = i2 % 2;
                return true;
            }
            try {
                // Adapter route: the returned class is ignored, only whether the call completes
                // matters; an exception falls through to the next entry.
                network.getAdapterClass();
                return true;
            } catch (Throwable th) {
            }
        }
        // Reached only when every entry failed or was skipped.
        return false;
    }

    // Decodes a string stored in the obfuscated character table.
    private static String decode(char seed, int offset, int length) {
        int i = pivot + 115;
        cursor = i % 128;
        int i1 = i % 2;
        // A length of zero yields an empty string; positions offset to offset + length - 1 must
        // lie inside kiv.
        char[] out = new char[length];
        int idx = 0;
        while (idx < length) {
            // The XOR is done in long arithmetic, so idx * kscale may wrap, and the casts keep
            // only the low 16 bits; at idx 0 the position term is zero, so the first character is
            // the table character XOR seed.
            out[idx] = (char) (int) (kiv[offset + idx] ^ idx * kscale ^ seed);
            idx++;
            int i2 = pivot + 75;
            cursor = i2 % 128;
            int i3 = i2 % 2;
        }
        return new String(out);
    }

    static void initKey() {
        // The last range decoded in the static block ends at 364 + 7 = 371, so 371 characters
        // cover every name.
        kiv = Placeholders.chars(371);
        kscale = -7947411817268714622L;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
