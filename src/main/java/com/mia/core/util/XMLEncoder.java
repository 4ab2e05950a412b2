package com.mia.core.util;

/**
 * Encodes text for XML attribute values and CDATA sections, and decodes it back.
 * <p>
 * Attribute scheme: {@link #encodeMIAAttribute(String)} writes XML entities for
 * {@code & < > "} and character references for tab, line feed and carriage return, so a parser
 * gives every attribute back exactly, multi-line text included, and readers need no decoding.
 * {@link #decodeMIAAttribute(String)} undoes exactly those seven forms, for values stored
 * encoded outside XML (properties); on a value a parser has already unescaped it is the
 * identity unless the text itself holds one of those forms (e.g. a literal "&amp;lt;").
 * <p>
 * CDATA scheme: {@link #encodeCData(String)} splits every "]]>" over two sections, so
 * {@link #decodeCData(String)} has nothing to undo and may be applied to each piece of text a
 * parser delivers separately.
 */
public final class XMLEncoder {

    private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&#9;", "&#10;", "&#13;" };

    private static final char[] CHARACTERS = { '&', '<', '>', '"', '\t', '\n', '\r' };

    private XMLEncoder() {
    }

    /**
     * Escapes {@code & < > "} as entities. Null gives null.
     */
    public static String encode(String text) {
        return escape(text, 4);
    }

    /**
     * Escapes {@code & < > "} as entities and tab, line feed and carriage return as character
     * references. Null gives null.
     */
    public static String encodeMIAAttribute(String text) {
        return escape(text, CHARACTERS.length);
    }

    /**
     * Replaces the entities and character references {@link #encodeMIAAttribute(String)} writes
     * by their characters; any other '&amp;' stays. Null gives null.
     */
    public static String decodeMIAAttribute(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int entity = -1;
            if (c == '&') {
                for (int j = 0; j < ENTITIES.length && entity < 0; j++) {
                    if (text.startsWith(ENTITIES[j], i)) {
                        entity = j;
                    }
                }
            }
            if (entity < 0) {
                builder.append(c);
                i++;
            } else {
                builder.append(CHARACTERS[entity]);
                i += ENTITIES[entity].length();
            }
        }
        return builder.toString();
    }

    /**
     * Makes text fit in a CDATA section: each "]]>" becomes "]]]]>&lt;![CDATA[>", which ends
     * the section after "]]" and starts a new one with "&gt;". Null gives null.
     */
    public static String encodeCData(String text) {
        return text == null ? null : text.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Returns the text unchanged: each section a parser delivers holds plain text, and the
     * readers append the pieces.
     */
    public static String decodeCData(String text) {
        return text;
    }

    /**
     * Escapes the first count characters of {@link #CHARACTERS}.
     */
    private static String escape(String text, int count) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = -1;
            for (int j = 0; j < count && index < 0; j++) {
                if (CHARACTERS[j] == c) {
                    index = j;
                }
            }
            if (index >= 0 && builder == null) {
                builder = new StringBuilder(text.length() + 16).append(text, 0, i);
            }
            if (builder != null) {
                if (index >= 0) {
                    builder.append(ENTITIES[index]);
                } else {
                    builder.append(c);
                }
            }
        }
        return builder == null ? text : builder.toString();
    }
}
