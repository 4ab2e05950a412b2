package com.mia.openapi.oem.cartography;

import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;

import java.util.List;

/**
 * Decides the groups a package belongs to in the cartography of generators.
 */
public interface GroupingStrategy {

	/**
	 * @return the qualified names of the groups of the package; empty for none
	 */
	public List<String> getGroupQualifiedNames(IPackage aPackage);
}
