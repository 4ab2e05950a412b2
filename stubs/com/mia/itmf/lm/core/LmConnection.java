/*
 * Stand-in for the licence manager client (com.mia.itmf.lm.core), which no registry serves.
 * There is no licence server to ask: every access check is refused.
 */
package com.mia.itmf.lm.core;

/**
 * A connection that grants nothing.
 */
public class LmConnection implements ILmConnection, ILmAccessPolicy {

    public void checkAccess(String feature) throws LmException {
        throw new LmException("No licence grants the feature " + feature);
    }

    public void checkAccess(ILmConnection connection, String feature, Object counter) throws LmException {
        checkAccess(feature);
    }

    public ILmAccessPolicy getAccessPolicy() {
        return this;
    }

    public void suspend() {
        // nothing to suspend
    }

    public void resume() {
        // nothing to resume
    }
}
