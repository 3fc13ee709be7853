/*
 * Holds the settings for an event-tracking client: an app key, a user id, consent, advertising-id
 * collection, a country code, and flags for a device-derived user id, version validation and
 * attribution sending. Each accessor reads or writes one field and also rewrites the two static
 * counters, which all instances share, so a call on any instance changes the values that later
 * calls on every instance branch on. The constructor fills defaults and takes the user id from an
 * encoded string that is run through decodeString.
 */
package com.dralatec.traceback.events;

public final class TraceConfig {
    // Counters feeding the parity checks in every accessor
    private static int stepCounter = 1;
    private static int stepIndex = 0;
    /**
     * Used twice in decodeString: once as the key passed to CharCipher.mix, and again as the
     * per-position multiplier in the XOR loop.
     */
    private static long decodeKey = 8357602951989318115L;

	private String appKey;
	private String userId;
	private boolean userConsent;
	private boolean collectAdvertisingId;
	private String countryCode;
	private boolean userIdFromDevice;
	private boolean validateVersions;
	private boolean sendAttributionData;

	/**
	 * Defaults are an empty app key, consent and advertising-id collection on, validation and
	 * attribution on, a device-derived user id off, and a null country code, so callers of
	 * getCountryCode must handle null until setCountryCode runs.
	 */
	public TraceConfig() {
		appKey = "";
		// Decoded once for each new instance and interned, so every instance built with this
		// default holds the same String object.
		userId = decodeString(Placeholders.text(4)).intern();
		userConsent = true;
		collectAdvertisingId = true;
		countryCode = null;
		userIdFromDevice = false;
		validateVersions = true;
		sendAttributionData = true;
	}

	public final String getAppKey() {
		// The modulo keeps each counter in 0..127; with the starting stepCounter of 1 this gives
		// 1+31=32, an even value, so the plain return path is taken.
		int step = stepCounter + 31;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			String value = appKey;
			((TraceConfig) null).superHashCode();
			return value;
		} else {
			return appKey;
		}
	}

	public final void setAppKey(String value) {
		int step = stepIndex + 109;
		stepCounter = step % 128;
		appKey = value;
		step = stepCounter + 23;
		stepIndex = step % 128;
	}

	/**
	 * The getter and setter for userId lock this instance, so on one object a read cannot
	 * interleave with a write; the static counters are still shared with the unsynchronized
	 * accessors.
	 */
	public synchronized final String getUserId() {
		int step = stepCounter + 57;
		stepIndex = step % 128;
		String value;
		if (step % 2 == 0) {
			value = userId;
		} else {
			value = userId;
			int trap = 11 / 0;
		}
		step = stepCounter + 55;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			int trap = 28 / 0;
		}
		return value;
	}

	public synchronized final void setUserId(String value) {
		int step = stepCounter + 91;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			userId = value;
			int trap = ((Object[]) null).length;
		} else {
			userId = value;
		}
		step = stepCounter + 27;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			((TraceConfig) null).superHashCode();
		}
	}

	public final boolean hasUserConsent() {
		int step = stepIndex + 11;
		stepCounter = step % 128;
		if (step % 2 == 0) {
			boolean value = userConsent;
			int trap = 96 / 0;
			return value;
		}
		return userConsent;
	}

	public final void setUserConsent(boolean value) {
		int step = stepIndex + 63;
		stepCounter = step % 128;
		// The field is assigned before the parity check below, so the new value is stored on both
		// paths.
		userConsent = value;
		step = stepIndex + 23;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			return;
		}
		int trap = ((Object[]) null).length;
	}

	public final boolean isCollectAdvertisingId() {
		int step = stepIndex + 19;
		stepCounter = step % 128;
		boolean value = collectAdvertisingId;
		if (step % 2 == 0) {
			((TraceConfig) null).superHashCode();
		}
		step = stepCounter + 21;
		stepIndex = step % 128;
		return value;
	}

	public final void setCollectAdvertisingId(boolean value) {
		int step = stepIndex + 17;
		stepCounter = step % 128;
		collectAdvertisingId = value;
		step = stepCounter + 121;
		stepIndex = step % 128;
	}

	public final String getCountryCode() {
		int step = stepCounter + 85;
		stepIndex = step % 128;
		String value = countryCode;
		step = stepIndex + 27;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			return value;
		}
		int trap = ((Object[]) null).length;
		return value;
	}

	public final void setCountryCode(String value) {
		int step = stepCounter + 11;
		stepIndex = step % 128;
		countryCode = value;
		step = stepIndex + 125;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			return;
		}
		int trap = ((Object[]) null).length;
	}

	public final boolean isUserIdFromDevice() {
		int step = stepIndex + 31;
		stepCounter = step % 128;
		boolean value = userIdFromDevice;
		step = stepIndex + 111;
		stepCounter = step % 128;
		if (step % 2 == 0) {
			((TraceConfig) null).superHashCode();
		}
		return value;
	}

	public final void setUserIdFromDevice(boolean value) {
		int step = stepIndex + 111;
		stepCounter = step % 128;
		userIdFromDevice = value;
		step = stepCounter + 5;
		stepIndex = step % 128;
	}

	public final boolean shouldValidateVersions() {
		int step = stepIndex + 51;
		stepCounter = step % 128;
		boolean value = validateVersions;
		step = stepCounter + 1;
		stepIndex = step % 128;
		return value;
	}

	public final void setValidateVersions(boolean value) {
		int step = stepIndex + 79;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			// Both branches store the same value; only the parity of stepIndex+79 decides which
			// one runs.
			validateVersions = value;
		} else {
			validateVersions = value;
			int trap = 7 / 0;
		}
	}

	public final boolean shouldSendAttributionData() {
		int step = stepIndex + 119;
		stepCounter = step % 128;
		boolean value;
		if (step % 2 == 0) {
			value = sendAttributionData;
			int trap = ((Object[]) null).length;
		} else {
			value = sendAttributionData;
		}
		return value;
	}

	public final void setSendAttributionData(boolean value) {
		int step = stepIndex + 75;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			sendAttributionData = value;
		} else {
			sendAttributionData = value;
			int trap = 9 / 0;
		}
		step = stepIndex + 113;
		stepCounter = step % 128;
	}

	/**
	 * Reverses the encoding of one string: CharCipher.mix first transforms the whole char array,
	 * and the loop then unmasks everything after a four-char header.
	 */
	private static String decodeString(String value) {
		char[] chars = null;
		if (value != null) {
			chars = value.toCharArray();
			int step = stepIndex + 83;
			stepCounter = step % 128;
		}
		char[] mixed = CharCipher.mix(decodeKey, chars);

		// The first four chars act as the XOR key for the remaining text
		for (int i = 4; i < mixed.length; ++i) {
			// Each char is XORed with one of the four header chars in turn and with
			// (i-4)*decodeKey cast to char, so only the low 16 bits of that product matter; for
			// example, i=5 uses mixed[1] and 1*decodeKey.
			mixed[i] = (char) ((int) (mixed[i] ^ mixed[i % 4] ^ (long) (i - 4) * decodeKey));
			int step = stepCounter + 11;
			stepIndex = step % 128;
		}

		// The four header chars are dropped, so the mixed array must be at least four chars long
		// or the String constructor throws.
		return new String(mixed, 4, mixed.length - 4);
	}

	// Called on a null receiver to raise a NullPointerException
	private int superHashCode() {
		return super.hashCode();
	}
}
