package com.mia.studio.common.core.util;

/**
 * A registration that can be undone.
 */
public interface IRegistration {

    /**
     * Undoes the registration; a second call does nothing.
     */
    void unregister();
}
