package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.ecore.EClass;

/**
 * An element of a profile in the cartography: a named extension of a metaclass.
 */
public interface IProfileElement extends INamedElement {

    /**
     * @return the metaclass the element extends
     */
    EClass getMetaObject();

    void setMetaObject(EClass metaObject);
}
