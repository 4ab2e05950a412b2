/*
 * Stand-in for the licence manager client (com.mia.itmf.lm.core), which no registry serves.
 */
package com.mia.itmf.lm.core;

/**
 * A connection to the licence manager.
 */
public interface ILmConnection {

    /**
     * Throws when the licence does not grant the feature.
     */
    void checkAccess(String feature) throws LmException;

    ILmAccessPolicy getAccessPolicy();

    /**
     * Suspends the connection's notifications, as during a generation.
     */
    void suspend();

    void resume();
}
