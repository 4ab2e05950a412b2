package com.mia.core.util;

/**
 * Lexical facts of one text language: word separators and comment markers.
 */
public abstract class AbstractLanguageStringUtils {

    protected AbstractLanguageStringUtils() {
    }

    /**
     * Returns the characters that separate words.
     */
    public abstract char[] getSeparators();

    /**
     * Tells whether a character separates words.
     */
    public abstract boolean isSeparator(char c);

    /**
     * Returns the text that starts a block comment, empty when the language has none.
     */
    public abstract String getStartBlockComment();

    /**
     * Returns the text that ends a block comment, empty when the language has none.
     */
    public abstract String getEndBlockComment();

    /**
     * Returns the text that starts a line comment, empty when the language has none.
     */
    public abstract String getLineComment();
}
