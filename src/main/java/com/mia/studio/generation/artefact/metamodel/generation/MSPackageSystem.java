package com.mia.studio.generation.artefact.metamodel.generation;

/**
 * The artefact of a project's synthetic system package; it has no file.
 */
public interface MSPackageSystem extends MSPackage {
}
