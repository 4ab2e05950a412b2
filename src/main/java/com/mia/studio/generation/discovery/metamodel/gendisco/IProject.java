package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * A generator project in the cartography.
 */
public interface IProject extends INamedElement {

    /**
     * @return the name of the project's metamodel
     */
    String getMetamodel();

    void setMetamodel(String metamodel);

    /**
     * @return the location of the project's bundle, with "/" separators
     */
    String getLocation();

    void setLocation(String location);

    /**
     * @return what the project holds (its profiles)
     */
    List<INamedElement> getContent();
}
