package com.mia.common.io;

/**
 * Thrown inside a SAXException by a handler that has read the header it needed, to stop the
 * parse early.
 */
public class HeaderParsedException extends Exception {

    private static final long serialVersionUID = 1L;

    public HeaderParsedException() {
        super("Header parsed");
    }
}
