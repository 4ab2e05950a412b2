/*
 * Stand-in for org.eclipse.emf.transaction.TransactionalEditingDomain (EMF Transaction), whose one
 * Maven Central release (1.1.0, 2007) does not resolve: its dependencies ask for versions no
 * registry serves. It holds the one method the generation manager calls.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * An editing domain whose model may be read only under a lock.
 */
public interface TransactionalEditingDomain extends EditingDomain {

    /**
     * Runs the given code while holding the domain's exclusive lock.
     */
    Object runExclusive(Runnable read) throws InterruptedException;
}
