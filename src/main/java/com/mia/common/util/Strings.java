package com.mia.common.util;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Tells whether a string is null or has no character.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
