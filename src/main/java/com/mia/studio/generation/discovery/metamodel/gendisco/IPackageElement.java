package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * A script or scenario of a package in the cartography.
 */
public interface IPackageElement extends INamedElement {

    /**
     * @return the owning package, whose owned elements contain this one
     */
    IPackage getPackage();

    /**
     * Moves this element to the owned elements of the given package (out of them for null).
     */
    void setPackage(IPackage aPackage);

    /**
     * @return the elements that call this one
     */
    List<IPackageElement> getIsReferencedBy();
}
