package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A pre-action in the cartography.
 */
public interface IPreAction extends IScript {
}
