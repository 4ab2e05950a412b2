package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A template in the cartography.
 */
public interface ITemplate extends IScript {
}
