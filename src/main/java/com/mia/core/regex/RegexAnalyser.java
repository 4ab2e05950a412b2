package com.mia.core.regex;

import java.util.regex.Pattern;

/**
 * Wildcard matching of texts.
 */
public final class RegexAnalyser {

    private RegexAnalyser() {
    }

    /**
     * Tells whether a whole text matches a wildcard pattern, where '?' stands for any one
     * character and '*' for any run of characters (none included); every other character
     * stands for itself.
     *
     * @param caseSensitive false to ignore the case of letters
     */
    public static boolean isMatching(String pattern, String text, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '?' || c == '*') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '?' ? "." : ".*");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        int flags = Pattern.DOTALL;
        if (!caseSensitive) {
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        return Pattern.compile(regex.toString(), flags).matcher(text).matches();
    }
}
