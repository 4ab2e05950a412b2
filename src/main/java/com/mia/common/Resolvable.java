package com.mia.common;

/**
 * An element that computes its own error state and keeps it as its last {@link ResolveException}.
 */
public interface Resolvable extends Manageable {

    /**
     * Recomputes the error state of this element.
     *
     * @return true when the resolution has been done
     */
    boolean resolve();

    /**
     * @return whether this element takes part in resolution; a non-resolvable element reports no error
     */
    boolean isResolvable();

    void setResolvable(boolean isResolvable);

    /**
     * @return the last error (or warning) found by resolution, or null
     */
    ResolveException getLastError();

    /**
     * @return whether this element has an error or a warning
     */
    boolean hasError();

    /**
     * @return whether the last error of this element is a warning
     */
    boolean hasWarning();

    /**
     * @return whether an error of this element does not block its container
     */
    boolean isLightweightResolvable();

    /**
     * @return the resolve manager keeping the references of this element
     */
    ResolveManager getResolveManager();
}
