package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

/**
 * A named group of packages in the cartography.
 */
public interface IPackageGroup extends INamedElement {

    List<IPackage> getContent();
}
