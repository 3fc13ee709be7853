/*
 * Groups the SDK's advertising enums. Each enum's getValue returns its ordinal, so reordering or
 * inserting constants shifts every number after the change.
 */
package com.dralatec.traceback;

public final class Advertising {

    private Advertising() {
    }

    public enum AdType {
        BANNER,
        NATIVE,
        NATIVE_HTML,
        EXTERNAL,
        INTERSTITIAL,
        REWARDED_VIDEO,
        OFFER_WALL,
        APP_WALL,
        VIDEO;

        public int getValue() {
            return ordinal();
        }

        /**
         * Scans values() for a matching ordinal. For example, 4 gives INTERSTITIAL, and any number
         * outside 0 to 8 gives null.
         */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME,
        DOMAIN,
        AMAZON_ID;

        public int getValue() {
            return ordinal();
        }
    }

    public enum CreativeType {
        ;

        public int getValue() {
            return ordinal();
        }
    }
}
