package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A post-action in the cartography.
 */
public interface IPostAction extends IScript {
}
