package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * A dependency of a package on another in the cartography, with the elements used through it.
 */
public interface IPackageDependency {

    /**
     * @return the depending package, whose dependencies contain this one
     */
    IPackage getSource();

    /**
     * Moves this dependency to the dependencies of the given package (out of them for null).
     */
    void setSource(IPackage source);

    /**
     * @return the package depended on
     */
    IPackage getTarget();

    void setTarget(IPackage target);

    /**
     * @return the elements of the target used by the source
     */
    List<IPackageElement> getUsedElements();
}
