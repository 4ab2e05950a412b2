package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * A package of scripts in the cartography. Its owned elements and its dependencies are the
 * opposites of {@link IPackageElement#getPackage()} and {@link IPackageDependency#getSource()}:
 * setting one side updates the other.
 */
public interface IPackage extends INamedElement {

    /**
     * @return the location of the package's artefact; null for a system package
     */
    String getLocation();

    void setLocation(String location);

    /**
     * @return the dotted name of the package (its name)
     */
    String getQualifiedName();

    /**
     * @return the package this one extends, or null
     */
    IPackage getExtends();

    void setExtends(IPackage extended);

    /**
     * @return the projects the package belongs to
     */
    List<IProject> getProjects();

    /**
     * @return the scripts and scenarios of the package
     */
    List<IPackageElement> getOwnedElements();

    /**
     * @return the dependencies of which this package is the source
     */
    List<IPackageDependency> getDependencies();
}
