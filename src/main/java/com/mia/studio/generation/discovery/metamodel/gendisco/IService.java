package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A service in the cartography.
 */
public interface IService extends IScript {
}
