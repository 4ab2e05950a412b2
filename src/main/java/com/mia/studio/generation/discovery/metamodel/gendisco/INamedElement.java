package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * An element of the cartography model that has a name.
 */
public interface INamedElement {

    String getName();

    void setName(String name);
}
