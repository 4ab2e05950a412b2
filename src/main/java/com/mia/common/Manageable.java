package com.mia.common;

import java.beans.PropertyChangeListener;

/**
 * A named, removable and listenable element of the generation model.
 */
public interface Manageable {

    /**
     * @return the name of this element
     */
    String getName();

    /**
     * @return the qualified name of this element
     */
    String getQualifiedName();

    /**
     * @return the display label of this kind of element, singular (e.g. "Trace")
     */
    String getKind();

    /**
     * @return the display label of this kind of element, plural (e.g. "Traces")
     */
    String getKinds();

    /**
     * @return whether this element has been removed from the model
     */
    boolean isRemoved();

    /**
     * Removes this element from the model.
     */
    void remove();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * @return whether this element has unsaved modifications
     */
    boolean isModified();

    /**
     * Cuts this element (prepares it to be moved elsewhere).
     */
    void cut();
}
