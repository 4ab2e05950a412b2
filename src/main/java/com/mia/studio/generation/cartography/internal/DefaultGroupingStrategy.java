package com.mia.studio.generation.cartography.internal;

import com.mia.openapi.oem.cartography.GroupingStrategy;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The default grouping policy which uses the first three elements of the
 * qualifiedName to group elements<BR/>
 * a.b -> a.b <BR/>
 * a.b.c -> a.b.c.* <BR/>
 * a.b.c.d.e -> a.b.c.*
 */
public class DefaultGroupingStrategy implements GroupingStrategy {

    /**
     * @see GroupingStrategy#getGroupQualifiedNames(IPackage)
     */
    @Override
    public List<String> getGroupQualifiedNames(IPackage aPackage) {
        // A null package belongs to no group.
        if (aPackage == null) {
            return Collections.emptyList();
        }
        String qualifiedName = aPackage.getQualifiedName();
        // A name without dots, such as a, is its own group. With one or two dots the whole name is
        // the group, and two dots add ".*". Otherwise the first three segments plus ".*" form the
        // group.
        int idx = qualifiedName.indexOf('.');
        boolean hasThreePart = false;
        if (idx > -1) {
            idx = qualifiedName.indexOf('.', idx + 1);
        }
        if (idx > -1) {
            idx = qualifiedName.indexOf('.', idx + 1);
            hasThreePart = true;
        }

        if (idx > -1) {
            return Arrays.asList(qualifiedName.substring(0, idx) + ".*");
        } else {
            return Arrays.asList(qualifiedName + (hasThreePart ? ".*" : ""));
        }
    }

}
