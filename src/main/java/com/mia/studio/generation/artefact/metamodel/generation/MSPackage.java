package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * A package file (.pkg) of a generator.
 */
public interface MSPackage extends MSGenerationArtefact {

    /**
     * @return the name of the package this one extends, or null
     */
    String getExtendedPackage();

    void setExtendedPackage(String superPackageName);
}
