package com.mia.internal.core.resource;

/**
 * Lock state of a package: whether its scripts can be seen and changed.
 */
public enum ProjectUnitLock {

    /** Scripts can be seen and changed. */
    NOT_LOCKED,

    /** Scripts can neither be seen nor changed. */
    LOCKED,

    /** Some scripts are locked; such a package is loaded as not locked. */
    PARTLY_LOCKED,

    /** Set while a locked package is being loaded, before its own lock is applied. */
    WILL_BE_LOCKED;

    /**
     * Returns the identifier written in package files.
     */
    public String getID() {
        return name();
    }

    /**
     * Returns the lock of an identifier; an unknown or null one gives {@link #LOCKED}.
     */
    public static ProjectUnitLock getLock(String id) {
        for (ProjectUnitLock lock : values()) {
            if (lock.getID().equals(id)) {
                return lock;
            }
        }
        return LOCKED;
    }

    public boolean isNotLocked() {
        return this == NOT_LOCKED;
    }

    public boolean isPartlyLocked() {
        return this == PARTLY_LOCKED;
    }
}
