package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A post-write action in the cartography.
 */
public interface IPostWriteAction extends IScript {
}
