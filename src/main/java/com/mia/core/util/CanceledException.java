package com.mia.core.util;

/**
 * Thrown when a generation is canceled from within (by a script through its context).
 */
public class CanceledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CanceledException() {
        super("Generation canceled");
    }
}
