package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A parameter of a script in the cartography.
 */
public interface IParameter extends INamedElement {

    /**
     * @return the name of the parameter's type
     */
    String getType();

    void setType(String type);
}
