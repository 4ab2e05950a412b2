package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A macro in the cartography.
 */
public interface IMacro extends IScript {
}
