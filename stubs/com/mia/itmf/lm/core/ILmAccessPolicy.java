/*
 * Stand-in for the licence manager client (com.mia.itmf.lm.core), which no registry serves.
 */
package com.mia.itmf.lm.core;

/**
 * The licence's policy on a counted feature, such as the number of scripts a package may hold.
 */
public interface ILmAccessPolicy {

    /**
     * Throws when the feature may not be used with the given counter (for scripts, a
     * ScriptorActionCounter).
     */
    void checkAccess(ILmConnection connection, String feature, Object counter) throws LmException;
}
