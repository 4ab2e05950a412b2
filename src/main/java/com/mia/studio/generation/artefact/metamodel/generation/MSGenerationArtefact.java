package com.mia.studio.generation.artefact.metamodel.generation;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

/**
 * An artefact of a generator: a package or a profile written for one metamodel.
 */
public interface MSGenerationArtefact extends MSArtefact {

    /**
     * @return the name of the metamodel read from the artefact's header
     */
    String getMetamodelName();

    void setMetamodelName(String metamodelName);
}
