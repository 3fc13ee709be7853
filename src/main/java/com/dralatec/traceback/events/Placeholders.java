package com.dralatec.traceback.events;

// Placeholders for the emptied string tables and literals of this package: each slot holds its own
// index plus one, so that every read stays in range and no two slots are alike. They hold none of the
// hidden text.
public final class Placeholders {

    private Placeholders() {
    }

    public static char[] chars(int size) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) (i + 1);
        }
        return chars;
    }

    public static String text(int size) {
        return new String(chars(size));
    }

    // Slot i holds i + 1, but the slots from which a decoder reads a length hold 0, which its own
    // offset turns into the longest length that stays in range.
    public static byte[] bytes(int size, int... lengthSlots) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i + 1);
        }
        for (int slot : lengthSlots) {
            bytes[slot] = 0;
        }
        return bytes;
    }

    // The chars of chars(size) packed two bytes each, as an ISO-8859-1 string read back through a CharBuffer.
    public static String packedChars(int size) {
        StringBuilder packed = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            packed.append((char) ((i + 1) >>> 8)).append((char) ((i + 1) & 0xFF));
        }
        return packed.toString();
    }

    // Call-site arrays: slot i holds seed + i + 1, so each call site has values of its own.
    public static int[] ints(int size, int seed) {
        int[] ints = new int[size];
        for (int i = 0; i < size; i++) {
            ints[i] = seed + i + 1;
        }
        return ints;
    }

    // Values stay in 1..35, so grid decoders of size 6 index inside their 36-slot table; literals start at their
    // call site's own seed.
    public static String text(int size, int seed) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) ((seed + i) % 35 + 1);
        }
        return new String(chars);
    }
}
