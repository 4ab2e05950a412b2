/*
 * Stand-in for the licence manager client (com.mia.itmf.lm.core), which no registry serves.
 */
package com.mia.itmf.lm.core;

/**
 * A licence manager refusal or failure.
 */
public class LmException extends Exception {

    private static final long serialVersionUID = 1L;

    public LmException(String message) {
        super(message);
    }
}
