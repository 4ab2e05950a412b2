package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * Creates the generation artefacts.
 */
public interface GenerationFactory {

    /**
     * The factory instance.
     */
    GenerationFactory eINSTANCE = new GenerationFactoryImpl();

    MSPackage createMSPackage();

    MSProfile createMSProfile();

    MSPackageSystem createMSPackageSystem();
}
