package com.mia.studio.common.core.util;

import org.eclipse.core.resources.IProject;

/**
 * Is told about the builds and cleans of generator projects.
 */
public interface ICompilationParticipant {

    /**
     * Called before the project's build is prepared.
     */
    void aboutToBuild(IProject project);

    /**
     * Called when the project's build starts.
     */
    void buildStarting(IProject project);

    /**
     * Called when the project's build has ended.
     */
    void buildFinished(IProject project);

    /**
     * Called when a clean of the project starts.
     */
    void cleanStarting(IProject project);
}
