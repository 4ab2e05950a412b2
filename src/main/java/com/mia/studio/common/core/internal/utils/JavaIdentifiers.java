package com.mia.studio.common.core.internal.utils;

import java.util.Set;

/**
 * Java identifier and keyword checks.
 */
public final class JavaIdentifiers {

    /**
     * The reserved words of Java 17: keywords, the literals true, false and null, and "_".
     */
    private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte",
            "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum",
            "extends", "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
            "int", "interface", "long", "native", "new", "package", "private", "protected", "public", "return",
            "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
            "transient", "try", "void", "volatile", "while", "true", "false", "null", "_");

    private JavaIdentifiers() {
    }

    /**
     * Tells whether a text has the form of a Java identifier: not empty, a Java identifier start
     * then Java identifier parts. Keywords have that form too; see {@link #isJavaKeyword(String)}.
     */
    public static boolean isJavaIdentifier(String text) {
        if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.codePointAt(0))) {
            return false;
        }
        for (int i = Character.charCount(text.codePointAt(0)); i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            if (!Character.isJavaIdentifierPart(text.codePointAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether a text is a reserved word of Java, which cannot be an identifier.
     */
    public static boolean isJavaKeyword(String text) {
        return text != null && KEYWORDS.contains(text);
    }
}
