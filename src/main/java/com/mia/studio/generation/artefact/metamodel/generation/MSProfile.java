package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * A profile file (.prf) of a generator.
 */
public interface MSProfile extends MSGenerationArtefact {
}
