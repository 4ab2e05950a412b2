/*
 * Extends Category with the operations CategoryImpl uses to keep its metaobject's action registry
 * in step: attaching an action, unregistering a signature, and reacting when an action is removed
 * or renamed.
 */
package scriptor.generic.kernel.internal;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;

/**
 * CategoryInternal Interface
 */
public interface CategoryInternal extends Category {

    public void attachAction(MOFAction action);

    public void unregisterAction(ManageableAction.Signature signature, MOFAction action);

    public void actionRemoved(MOFAction action);

    public void actionRenamed(MOFAction action,
                              ManageableAction.Signature oldSignature,
                              ManageableAction.Signature newSignature);
}
