package com.dralatec.traceback.integrations.chartboost;

// Placeholders for the emptied string tables and literals of this package: each slot holds its own index plus one
// (literals start at their call site's own seed), so that every read stays in range and no two slots are alike.
// They hold none of the hidden text.
final class Placeholders {

    private Placeholders() {
    }

    static char[] chars(int size) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) (i + 1);
        }
        return chars;
    }

    // The same chars packed two bytes each, as an ISO-8859-1 string read back through a CharBuffer.
    static String packedChars(int size) {
        StringBuilder packed = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            packed.append((char) ((i + 1) >>> 8)).append((char) ((i + 1) & 0xFF));
        }
        return packed.toString();
    }

    // Values stay in 1..35, so grid decoders of size 6 index inside their 36-slot table.
    static String text(int size, int seed) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) ((seed + i) % 35 + 1);
        }
        return new String(chars);
    }
}
