package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * A scenario of a package in the cartography.
 */
public interface IScenario extends IPackageElement {

    /**
     * @return the service the scenario starts with
     */
    IService getService();

    void setService(IService service);
}
