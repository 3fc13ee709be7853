package com.dralatec.traceback.events;

import com.vungle.publisher.VunglePub;
import com.vungle.warren.Vungle;

public final class AdapterRefs {
    public static final class VungleAdapter implements AdNetwork {
        @Override
        public final String getName() {
            int tmp = seedA + 29;
            seedB = tmp % 128;
            return decodeString(tmp % 2 != 0 ? 43 : 127, null, null, Placeholders.text(20)).intern();
        }

        @Override
        public final Class getAdapterClass() {
            Class result;
            int tmp = seedA + 109;
            seedB = tmp % 128;
            if (tmp % 2 != 0) {
                result = Vungle.class;
                int unused = 13 / 0;
            } else {
                result = Vungle.class;
            }
            return result;
        }

        // Decodes by reading the source back to front and mapping each value through charTable.
        private static String decodeString(int key1, String password, int[] parts, String chunk) {
            try {
                byte[] input = chunk != null ? chunk.getBytes("ISO-8859-1") : null;
                char[] pass = password != null ? password.toCharArray() : null;
                char[] keyBase = charTable;
                int seed = keyChar;
                int i = 0;
                if (flagB) {
                    int len = input.length;
                    char[] buf = new char[len];
                    while (i < len) {
                        buf[i] = (char) (keyBase[input[len - 1 - i] + key1] - seed);
                        i++;
                        int tmp19 = seedA + 23;
                        seedB = tmp19 % 128;
                    }
                    return new String(buf);
                } else {
                    if (flagA) {
                        int tmp21 = seedB + 117;
                        seedA = tmp21 % 128;
                        int len2 = pass.length;
                        char[] buf2 = new char[len2];
                        while (i < len2) {
                            buf2[i] = (char) (keyBase[pass[len2 - 1 - i] - key1] - seed);
                            i++;
                            int tmp24 = seedB + 77;
                            seedA = tmp24 % 128;
                        }
                        return new String(buf2);
                    } else {
                        int len3 = parts.length;
                        char[] chars2 = new char[len3];
                        int tmp22 = seedB + 101;
                        seedA = tmp22 % 128;
                        for (; i < len3; i++) {
                            chars2[i] = (char) (keyBase[parts[len3 - 1 - i] - key1] - seed);
                        }
                        return new String(chars2);
                    }
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static char[] charTable = Placeholders.chars(148);
        private static int keyChar = 34;
        private static boolean flagA = true;
        private static boolean flagB = true;
        private static int seedA = 1;
        private static int seedB;
    }

    public static final class VunglePubAdapter implements AdNetwork {
        @Override
        public final String getName() {
            String result;
            int tmp = seedB + 3;
            seedA = tmp % 128;
            result = decodeString(Placeholders.text(20)).intern();
            int tmp2 = seedA + 123;
            seedB = tmp2 % 128;
            return result;
        }

        @Override
        public final Class getAdapterClass() {
            Class result;
            int tmp = seedB + 55;
            seedA = tmp % 128;
            if (tmp % 2 != 0) {
                result = VunglePub.class;
            } else {
                result = VunglePub.class;
                ((VunglePubAdapter) null).superHashCode();
            }
            return result;
        }

        // Decodes two characters at a time; the first decoded character holds the length.
        private static String decodeString(String chunk) {
            char[] data = null;
            int tmp = seedA + 65;
            seedB = tmp % 128;
            if (chunk != null) {
                int tmp2 = seedB + 75;
                seedA = tmp2 % 128;
                data = chunk.toCharArray();
            }
            char[] result = new char[data.length];
            char[] chunk2_big = new char[2];
            for (int i = 0; i < data.length; i += 2) {
                chunk2_big[0] = data[i];
                int next = i + 1;
                chunk2_big[1] = data[next];
                PairSwapper.swap(chunk2_big, keyCharD, keyCharA, keyCharC, keyCharB);
                result[i] = chunk2_big[0];
                result[next] = chunk2_big[1];
            }
            return new String(result, 1, result[0]);
        }

        private int superHashCode() {
            return super.hashCode();
        }

        private static int seedA = 1;
        private static int seedB;
        private static char keyCharA = '\u33b8';
        private static char keyCharB = '\u0007';
        private static char keyCharC = '\u5d17';
        private static char keyCharD = '\u2b46';
    }
}
