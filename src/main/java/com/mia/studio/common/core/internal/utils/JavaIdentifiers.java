package com.mia.studio.common.core.internal.utils;

import javax.lang.model.SourceVersion;

/**
 * Java identifier and keyword checks.
 */
public final class JavaIdentifiers {

    private JavaIdentifiers() {
    }

    /**
     * Tells whether a text has the form of a Java identifier: not empty, a Java identifier start
     * then Java identifier parts. Keywords have that form too; see {@link #isJavaKeyword(String)}.
     */
    public static boolean isJavaIdentifier(String text) {
        return text != null && SourceVersion.isIdentifier(text);
    }

    /**
     * Tells whether a text is a reserved word of Java (keywords, the literals true, false and
     * null, and "_"), which cannot be an identifier.
     */
    public static boolean isJavaKeyword(String text) {
        return text != null && SourceVersion.isKeyword(text);
    }
}
