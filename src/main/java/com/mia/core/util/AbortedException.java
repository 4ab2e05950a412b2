package com.mia.core.util;

/**
 * Thrown when the user asks to abort a running job; it stops everything up to the job's start.
 */
public class AbortedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AbortedException() {
        super("Aborted by user");
    }
}
