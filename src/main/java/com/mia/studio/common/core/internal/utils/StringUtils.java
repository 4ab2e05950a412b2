package com.mia.studio.common.core.internal.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers.
 */
public final class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    /**
     * Replaces every occurrence of a text by another. A null or empty text to find, or a null
     * replacement, leaves the text as it is; a null text gives null.
     */
    public static String replace(String text, String from, String to) {
        if (text == null || from == null || from.isEmpty() || to == null) {
            return text;
        }
        return text.replace(from, to);
    }

    /**
     * Returns the bytes as lower-case hexadecimal, two digits a byte.
     */
    public static String hex(byte[] bytes) {
        char[] digits = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            digits[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
            digits[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xF];
        }
        return new String(digits);
    }

    /**
     * Counts the occurrences of a character in a text (0 for null).
     */
    public static int countMatches(String text, char c) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Joins the string forms of the elements, separated by ", ".
     */
    public static String concat(Collection<?> elements) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<?> i = elements.iterator(); i.hasNext();) {
            builder.append(i.next());
            if (i.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Returns the text with its first character in upper case; null and empty texts are
     * returned as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty() || Character.isUpperCase(text.charAt(0))) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
