package com.mia.studio.common.core.internal.utils;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

/**
 * Names of the folders of the virtual store ("miaStudio/virtualStore/...") that stand for script
 * elements as marker anchors.
 */
public final class IFileUtils {

    private IFileUtils() {
    }

    /**
     * @return the folder name of a package: its name, or "System" for the system package, whose
     *         artefact has no name
     */
    public static String getVirtualResourceName(MSPackage artefact) {
        String name = artefact.getName();
        return toSegment(name != null ? name : "System");
    }

    /**
     * @return the folder name of a meta-object, from its unambiguous name
     */
    public static String getVirtualElementResourceName(String unambiguousMetaObjectName) {
        return toSegment(unambiguousMetaObjectName);
    }

    /**
     * Replaces the characters a resource name may not hold on some file system (path separators,
     * ':' of profile names, and the like) with '_', so that the name is a single path segment.
     */
    private static String toSegment(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
