package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Finds the artefacts (.pkg and .prf files) of generators, whether plug-in projects of the
 * workspace or installed bundles, and opens them.
 * <p>
 * The methods here take no Scriptor: they read the artefacts' headers with the generation
 * plug-in's own Scriptor and, where they filter by edition (the "authoring filter": the
 * metamodel of the artefact must be one the Scriptor's metamodel repository serves), they use
 * that Scriptor's edition. {@link IArtefactUtilsExtension} takes the Scriptor to use.
 */
public interface IArtefactUtils {

    /**
     * The implementation; it also implements {@link IArtefactUtilsExtension}.
     */
    IArtefactUtils INSTANCE = new ArtefactUtils();

    /**
     * @return the artefacts of the bundle itself, not filtered by edition, in path order
     * @throws CoreException when the bundle is neither a plug-in project of the workspace nor an
     *         installed bundle, or when the plug-in's Scriptor is not available
     */
    List<MSArtefact> getArtefacts(String bundleSymbolicName) throws CoreException;

    /**
     * @return the artefacts of the bundle and of the bundles it requires, directly or not, that
     *         pass the authoring filter
     */
    List<MSArtefact> computeAccessibleArtefacts(String bundleSymbolicName, IProgressMonitor monitor);

    /**
     * @return the accessible artefacts (as {@link #computeAccessibleArtefacts(String, IProgressMonitor)})
     *         that the filter keeps
     */
    <T extends MSArtefact> List<T> computeAccessibleArtefacts(String bundleSymbolicName, IArtefactFilter filter,
            IProgressMonitor monitor);

    /**
     * Opens the artefact's file; the caller closes the stream.
     */
    InputStream getInputStream(MSArtefact artefact) throws CoreException;

    /**
     * @return the workspace file of the artefact, or null when its bundle is not a plug-in project
     *         of the workspace
     */
    IFile getWorkspaceFile(MSArtefact artefact);

    /**
     * Offers the artefacts of every plug-in known to the workspace (its projects and the target
     * bundles) to the filter.
     *
     * @param withAuthoringFilter whether the artefacts must first pass the authoring filter
     * @return the artefacts the filter kept
     */
    List<MSArtefact> findAllArtefacts(boolean withAuthoringFilter, IArtefactFilter filter);

    /**
     * @return the first artefact of the bundle itself with that logical name that passes the
     *         authoring filter, or null
     */
    MSArtefact findArtefact(String bundleSymbolicName, String name);

    /**
     * @return the first artefact of the bundle itself with that logical name, whatever its
     *         metamodel, or null
     */
    MSArtefact findArtefactWithoutAuthoringFilter(String bundleSymbolicName, String name);
}
