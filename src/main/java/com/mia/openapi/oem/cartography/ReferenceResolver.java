package com.mia.openapi.oem.cartography;

import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;

/**
 * Decides which potential invocations between package elements the cartography of generators
 * records as references. Contributed to the extension point
 * <code>com.mia.studio.generation.reference_resolvers</code>, so implementations need a public
 * constructor without arguments.
 */
public interface ReferenceResolver {

	/**
	 * @param invoker
	 *            the element that may call the other
	 * @param invoked
	 *            the element it may call
	 * @return whether the invocation is recorded as a reference
	 */
	public boolean validateReference(IPackageElement invoker, IPackageElement invoked);

	/**
	 * @return the grouping strategy of packages to use with this resolver, or null for the default
	 *         one
	 */
	public GroupingStrategy getGroupingStrategy();
}
