package com.mia.common;

/**
 * A reference from a client resolvable to the supplier resolvable it needs.
 */
public interface ResolvableReference {

    Resolvable getClient();

    /**
     * @return the current supplier, or null
     */
    Resolvable getSupplier();

    boolean hasSupplier();

    /**
     * @return true when the supplier changed
     */
    boolean setSupplier(Resolvable supplier);

    void remove();

    /**
     * Finds or keeps the supplier.
     *
     * @return true when the reference has a supplier
     */
    boolean resolveReference();

    /**
     * Resolves the client again.
     */
    boolean resolveClient();

    /**
     * @return whether the supplier is searched again at each resolution
     */
    boolean isDynamicalyResolved();

    /**
     * @return whether this reference has to be resolved again when the given resolvable changes
     */
    boolean isResolvableDependent(Resolvable resolvable);
}
