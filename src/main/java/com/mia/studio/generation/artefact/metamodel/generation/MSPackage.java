package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * A package file (.pkg) of a generator.
 */
public interface MSPackage extends MSGenerationArtefact {

    /**
     * @param superPackageName the name of the package this one extends, or null
     */
    void setExtendedPackage(String superPackageName);
}
