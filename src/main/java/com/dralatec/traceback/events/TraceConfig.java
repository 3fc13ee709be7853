package com.dralatec.traceback.events;

public final class TraceConfig {
    // Counters feeding the parity checks in every accessor
    private static int stepCounter = 1;
    private static int stepIndex = 0;
    private static long decodeKey = 8357602951989318115L;

	private String name;
	private String token;
	private boolean enabled;
	private boolean visible;
	private String host;
	private boolean verbose;
	private boolean active;
	private boolean logging;

	public TraceConfig() {
		name = "";
		token = decodeString(Placeholders.text(4)).intern();
		enabled = true;
		visible = true;
		host = null;
		verbose = false;
		active = true;
		logging = true;
	}

	public final String getName() {
		int step = stepCounter + 31;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			String value = name;
			((TraceConfig) null).superHashCode();
			return value;
		} else {
			return name;
		}
	}

	public final void setName(String value) {
		int step = stepIndex + 109;
		stepCounter = step % 128;
		name = value;
		step = stepCounter + 23;
		stepIndex = step % 128;
	}

	public synchronized final String getToken() {
		int step = stepCounter + 57;
		stepIndex = step % 128;
		String value;
		if (step % 2 == 0) {
			value = token;
		} else {
			value = token;
			int trap = 11 / 0;
		}
		step = stepCounter + 55;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			int trap = 28 / 0;
		}
		return value;
	}

	public synchronized final void setToken(String value) {
		int step = stepCounter + 91;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			token = value;
			int trap = ((Object[]) null).length;
		} else {
			token = value;
		}
		step = stepCounter + 27;
		stepIndex = step % 128;
		if (step % 2 != 0) {
			((TraceConfig) null).superHashCode();
		}
	}

	public final boolean isEnabled() {
		int step = stepIndex + 11;
		stepCounter = step % 128;
		if (step % 2 == 0) {
			boolean value = enabled;
			int trap = 96 / 0;
			return value;
		}
		return enabled;
	}

	public final void setEnabled(boolean value) {
		int step = stepIndex + 63;
		stepCounter = step % 128;
		enabled = value;
		step = stepIndex + 23;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			return;
		}
		int trap = ((Object[]) null).length;
	}

	public final boolean isVisible() {
		int step = stepIndex + 19;
		stepCounter = step % 128;
		boolean value = visible;
		if (step % 2 == 0) {
			((TraceConfig) null).superHashCode();
		}
		step = stepCounter + 21;
		stepIndex = step % 128;
		return value;
	}

	public final void setVisible(boolean value) {
		int step = stepIndex + 17;
		stepCounter = step % 128;
		visible = value;
		step = stepCounter + 121;
		stepIndex = step % 128;
	}

	public final String getHost() {
		int step = stepCounter + 85;
		stepIndex = step % 128;
		String value = host;
		step = stepIndex + 27;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			return value;
		}
		int trap = ((Object[]) null).length;
		return value;
	}

	public final void setHost(String value) {
		int step = stepCounter + 11;
		stepIndex = step % 128;
		host = value;
		step = stepIndex + 125;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			return;
		}
		int trap = ((Object[]) null).length;
	}

	public final boolean isVerbose() {
		int step = stepIndex + 31;
		stepCounter = step % 128;
		boolean value = verbose;
		step = stepIndex + 111;
		stepCounter = step % 128;
		if (step % 2 == 0) {
			((TraceConfig) null).superHashCode();
		}
		return value;
	}

	public final void setVerbose(boolean value) {
		int step = stepIndex + 111;
		stepCounter = step % 128;
		verbose = value;
		step = stepCounter + 5;
		stepIndex = step % 128;
	}

	public final boolean isActive() {
		int step = stepIndex + 51;
		stepCounter = step % 128;
		boolean value = active;
		step = stepCounter + 1;
		stepIndex = step % 128;
		return value;
	}

	public final void setActive(boolean value) {
		int step = stepIndex + 79;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			active = value;
		} else {
			active = value;
			int trap = 7 / 0;
		}
	}

	public final boolean isLogging() {
		int step = stepIndex + 119;
		stepCounter = step % 128;
		boolean value;
		if (step % 2 == 0) {
			value = logging;
			int trap = ((Object[]) null).length;
		} else {
			value = logging;
		}
		return value;
	}

	public final void setLogging(boolean value) {
		int step = stepIndex + 75;
		stepCounter = step % 128;
		if (step % 2 != 0) {
			logging = value;
		} else {
			logging = value;
			int trap = 9 / 0;
		}
		step = stepIndex + 113;
		stepCounter = step % 128;
	}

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
			mixed[i] = (char) ((int) (mixed[i] ^ mixed[i % 4] ^ (long) (i - 4) * decodeKey));
			int step = stepCounter + 11;
			stepIndex = step % 128;
		}

		return new String(mixed, 4, mixed.length - 4);
	}

	// Called on a null receiver to raise a NullPointerException
	private int superHashCode() {
		return super.hashCode();
	}
}
