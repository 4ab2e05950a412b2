/*
 * Reference resolver that accepts every reference between two package elements and supplies the
 * default grouping strategy, created on first request and then reused. With it, the builder keeps
 * every recorded invocation as a reference and a package dependency.
 */
package com.mia.studio.generation.cartography.internal;

import com.mia.openapi.oem.cartography.GroupingStrategy;
import com.mia.openapi.oem.cartography.ReferenceResolver;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;

/**
 * 
 * Default reference resolver
 * 
 */
public class DefaultReferenceResolver implements ReferenceResolver {

    public static String DISPLAY_NAME = "Built-In Resolver";

    private GroupingStrategy groupingStrategy;

    /**
     * Accept any reference
     * 
     * @see ReferenceResolver#validateReference(IPackageElement,
     *      IPackageElement)
     */
    @Override
    public boolean validateReference(IPackageElement firstElement, IPackageElement secondElement) {
        // Both elements are ignored, so every pair is accepted.
        return true;
    }

    /**
     * @see ReferenceResolver#getGroupingStrategy()
     */
    @Override
    public GroupingStrategy getGroupingStrategy() {
        // Created once and reused on later calls.
        if (groupingStrategy == null) {
            groupingStrategy = new DefaultGroupingStrategy();
        }
        return groupingStrategy;
    }

}
