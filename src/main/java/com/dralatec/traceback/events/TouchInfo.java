package com.dralatec.traceback.events;

import com.upsight.mediation.al.sdk.AppLovinSdk;

public final class TouchInfo {
	/** the x position on screen. */
	private int x;
	/** the y position on screen. */
	private int y;
	/** the time of the touch. */
	private long time;
	/** how long the touch lasted. */
	private long duration;

    /**
     * Constructs an instance of {@code TouchInfo}.
     */
    public TouchInfo() {
    }

    /**
     * @param x the x position on screen
     * @param y the y position on screen
     * @param time the time of the touch
     * @param duration how long the touch lasted
     */
    public TouchInfo(int x, int y, long time, long duration) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.duration = duration;
    }

    /**
     * @return the x position on screen
     */
    public final int getX() {
		return this.x;
	}

    /**
     * @return the y position on screen
     */
    public final int getY() {
		return this.y;
	}

    /**
     * @return the time of the touch
     */
    public final long getTime() {
		return this.time;
	}

    /**
     * @return how long the touch lasted
     */
    public final long getDuration() {
		return this.duration;
	}

	public static final class AppLovinSdkInfo implements com.dralatec.traceback.events.AdNetwork {
		private static int counter = 0;
		private static int state = 1;
		private static char key1 = '\u7981';
		private static char key2 = '\u6af8';
		private static char key3 = '\ud23f';
		private static char key4 = '\u634b';

		/**
		 * {@inheritDoc}.
		 */
		@Override
		public final String getName() {
			int i = state + 83;
			counter = i % 128;
			boolean z = i % 2 != 0;
			String str;
			if (z) {
				str = decode("").intern();
			} else {
				str = decode("").intern();
			}
			if (z) {
				try {
					((AppLovinSdkInfo) null).superHashCode();
				} catch (Throwable th) {
					throw th;
				}
			}
			return str;
		}

		/**
		 * {@inheritDoc}.
		 */
		@Override
		public final Class getAdapterClass() {
			int i = counter + 95;
			state = i % 128;
			int i2 = i % 2;
			Class<AppLovinSdk> cls = AppLovinSdk.class;
			int i3 = state + 23;
			counter = i3 % 128;
			int i4 = i3 % 2;
			return cls;
		}

		/**
		 * Decodes an obfuscated string.
		 *
		 * @param str a string
		 * @return the decoded string
		 */
		private static String decode(String str) {
			Object obj = str;
			if (str != null) {
				obj = str.toCharArray();
				int i = state + 55;
				counter = i % 128;
				int i2 = i % 2;
			}
			char[] cArr = (char[]) obj;
			char[] cArr2 = new char[cArr.length];
			char[] cArr3 = new char[2];
			int i4 = 0;
			while (true) {
				if (i4 >= cArr.length) {
					char c = cArr2[0];
					String str2 = new String(cArr2, 1, c);
					int i5 = state + 117;
					counter = i5 % 128;
					if (i5 % 2 == 0) {
						return str2;
					}
					try {
						((AppLovinSdkInfo) null).superHashCode();
						return str2;
					} catch (Throwable th) {
						throw th;
					}
				}
				cArr3[0] = cArr[i4];
				cArr3[1] = cArr[i4 + 1];
				PairSwapper.swap(cArr3, key1, key4, key3, key2);
				cArr2[i4] = cArr3[0];
				cArr2[i4 + 1] = cArr3[1];
				i4 += 2;
				int i7 = counter + 69;
				state = i7 % 128;
				int i8 = i7 % 2;
			}
		}

		private int superHashCode() {
			return super.hashCode();
		}
	}

	public static final class AppLovinFallbackSdkInfo implements AdNetwork {
		private static int state = 1/1;
		private static int counter = 0;
		private static char key = '\u0004';
		private static char[] table =  new char[0];

	    /** {@inheritDoc} */
		@Override
		public final String getName() {
	    	int i = counter + 55;
	    	state = i % 128;
	    	boolean z = i % 2 == 0;
	    	char c = 28;
	    	int i2 = 58;
	    	if (z) {
	    		c = 10;
	    		i2 = 105;
	    	}
	    	String intern = decode("", c, (byte) i2).intern();
	    	int i3 = counter + 121;
	    	state = i3 % 128;
	    	if (i3 % 2 == 0) {
	    		try {
	    			int length = ((Object[]) null).length;
	    			return intern;
	    		} catch (Throwable th) {
	    			throw th;
	    		}
	    	}
	    	return intern;
	    }

	    /** {@inheritDoc} */
		@Override
		public final Class getAdapterClass() {
	    	int i = state + 99;
	    	counter = i % 128;
	    	boolean z = i % 2 != 0;
	    	Class<com.applovin.sdk.AppLovinSdk> cls = com.applovin.sdk.AppLovinSdk.class;
	    	if (z) {
	    		try {
	    			int length = 58 / 0;
	    		} catch (Throwable th) {
	    			throw th;
	    		}
	    	}
	    	return cls;
	    }

	    /**
		 * @param str a string
		 * @param length the number of characters to decode
		 * @param offset the value subtracted from unchanged characters
		 * @return the decoded string
		 */
		private static String decode(String str, int length, byte offset) {
			char[] cArr = (char[]) ((str != null ? 86 : 91) != 91 ? str.toCharArray() : str);
			char[] cArr2 = table;
			char c = key;
			char[] cArr3 = new char[length];
			if (length % 2 != 0) {
				length--;
				cArr3[length] = (char) (cArr[length] - offset);
			}
			if (length > 1) {
				for (int i3 = 0; i3 < length; i3 += 2) {
					int i4 = counter + 39;
					state = i4 % 128;
					int i5 = i4 % 2;
					char c2 = cArr[i3];
					char c3 = cArr[i3 + 1];
					if (c2 == c3) {
						int i6 = counter + 121;
						state = i6 % 128;
						if (i6 % 2 == 0) {
							cArr3[i3] = (char) (c2 / offset);
							cArr3[i3 / 1] = (char) (c3 >>> offset);
						} else {
							cArr3[i3] = (char) (c2 - offset);
							cArr3[i3 + 1] = (char) (c3 - offset);
						}
					} else {
						int row = CharMath.row(c2, c);
						int column = CharMath.column(c2, c);
						int row2 = CharMath.row(c3, c);
						int column2 = CharMath.column(c3, c);
						if (column == column2) {
							int i7 = state + 59;
							counter = i7 % 128;
							int i8 = i7 % 2;
							int inverse = CharMath.inverse(row, c);
							int inverse2 = CharMath.inverse(row2, c);
							int index = CharMath.index(inverse, column, c);
							int index2 = CharMath.index(inverse2, column2, c);
							cArr3[i3] = cArr2[index];
							cArr3[i3 + 1] = cArr2[index2];
						} else if (row != row2) {
							int index3 = CharMath.index(row, column2, c);
							int index4 = CharMath.index(row2, column, c);
							cArr3[i3] = cArr2[index3];
							cArr3[i3 + 1] = cArr2[index4];
							int i9 = counter + 117;
							state = i9 % 128;
							int i10 = i9 % 2;
						} else {
							int i11 = state + 111;
							counter = i11 % 128;
							int i12 = i11 % 2;
							int inverse3 = CharMath.inverse(column, c);
							int inverse4 = CharMath.inverse(column2, c);
							int index5 = CharMath.index(row, inverse3, c);
							int index6 = CharMath.index(row2, inverse4, c);
							cArr3[i3] = cArr2[index5];
							cArr3[i3 + 1] = cArr2[index6];
						}
					}
				}
			}
			return new String(cArr3);
		}
	}
}
