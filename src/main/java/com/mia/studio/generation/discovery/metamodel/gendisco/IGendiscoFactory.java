/*
 * Declares one creation method for each kind of cartography element, from the domain and its
 * projects and packages down to each kind of script; callers reach a single shared factory through
 * the eINSTANCE constant, which is built when the interface is first initialized.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * Creates the elements of the cartography model.
 */
public interface IGendiscoFactory {

    /**
     * The factory
     */
    IGendiscoFactory eINSTANCE = new GendiscoFactory();

    IDomain createDomain();

    IProject createProject();

    IPackage createPackage();

    IPackageGroup createPackageGroup();

    IPackageDependency createPackageDependency();

    IParameter createParameter();

    IScenario createScenario();

    IProfile createProfile();

    IProfileElement createProfileElement();

    IService createService();

    IPreAction createPreAction();

    IPostAction createPostAction();

    IPostWriteAction createPostWriteAction();

    IMacro createMacro();

    ITemplate createTemplate();
}
