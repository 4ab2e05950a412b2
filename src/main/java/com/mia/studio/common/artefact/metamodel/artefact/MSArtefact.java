package com.mia.studio.common.artefact.metamodel.artefact;

/**
 * One artefact file (a package or a profile) of a bundle.
 * <p>
 * Two artefacts are equal when they are of the same kind and have the same bundle symbolic name
 * and path, so an artefact computed again equals the one a loaded unit holds. The string form is
 * unique and stable per artefact.
 */
public interface MSArtefact {

    /**
     * @return the symbolic name of the bundle that holds the artefact
     */
    String getBundleSymbolicName();

    void setBundleSymbolicName(String bundleSymbolicName);

    /**
     * @return the path of the artefact file relative to its bundle (or workspace project), with
     *         '/' separators; null for an artefact that has no file
     */
    String getPath();

    void setPath(String path);

    /**
     * @return the logical name read from the artefact's header
     */
    String getName();

    void setName(String name);

    /**
     * @param documentation the documentation read from the artefact's header, or null
     */
    void setDocumentation(String documentation);
}
