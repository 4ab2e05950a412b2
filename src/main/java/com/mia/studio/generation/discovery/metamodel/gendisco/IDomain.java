package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * The root of the cartography of generators: the projects, packages, package groups and profiles
 * analysed together.
 */
public interface IDomain {

    List<IProject> getProjects();

    List<IPackage> getPackages();

    List<IPackageGroup> getPackagesGroups();

    List<IProfile> getProfiles();

    /**
     * @return the name of the reference resolver the references were resolved with, or null
     */
    String getReferenceResolver();

    void setReferenceResolver(String name);
}
