package com.mia.studio.common.core.util;

import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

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

    /**
     * Called when an artefact (.pkg or .prf file) of a project has changed.
     */
    void notifyWorkspaceArtefactChanged(MSGenerationArtefact artefact, long timeStamp, IProgressMonitor monitor)
            throws CoreException;

    /**
     * Called when the file of an artefact has been deleted.
     */
    void notifyWorkspaceArtefactDeleted(IResource resource, IProgressMonitor monitor) throws CoreException;

    /**
     * Called when the artefacts a plug-in can reach may have changed (an artefact added, its
     * manifest changed).
     */
    void notifyWorkspacePluginExtensionsChanged(String bundleSymbolicName, IProgressMonitor monitor)
            throws CoreException;
}
