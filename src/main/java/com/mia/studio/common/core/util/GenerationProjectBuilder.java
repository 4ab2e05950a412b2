/*
 * Runs on each build of a generator project: it gives every installed participant the two start
 * events, walks the resource delta to turn .pkg, .prf and manifest changes into artefact
 * notifications, and then gives the finish event. A clean only reports cleanStarting. Every
 * notification goes to every participant, in the order they were installed.
 */
package com.mia.studio.common.core.util;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The builder of generator projects: it tells the compilation participants about the project's
 * builds and cleans, and about the changes of its artefacts (.pkg and .prf files) and of its
 * manifest, so that the loaded images of the projects follow the workspace.
 */
public class GenerationProjectBuilder extends IncrementalProjectBuilder {

    @Override
    protected IProject[] build(int kind, Map<String, String> args, final IProgressMonitor monitor) throws CoreException {
        final IProject project = getProject();
        // This is null when the project is not a plug-in project; the start and finish events are
        // still sent, and only the delta walk is skipped.
        final String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(project);
        for (ICompilationParticipant participant : CompilationParticipantManager.getParticipants()) {
            participant.aboutToBuild(project);
            participant.buildStarting(project);
        }
        // This is null when the platform has no earlier state to compare with, as on a full build,
        // so such a build sends no artefact or manifest notification.
        IResourceDelta delta = getDelta(project);
        if (delta != null && bundleSymbolicName != null) {
            delta.accept(change -> {
                IResource resource = change.getResource();
                String extension = resource.getFileExtension();
                if (resource.getType() == IResource.FILE && ("pkg".equals(extension) || "prf".equals(extension))) {
                    // A removed file is reported by its resource, since its path no longer leads
                    // to an artefact; an added one changes what the bundle can reach, so it goes
                    // out as an extensions change.
                    if (change.getKind() == IResourceDelta.REMOVED) {
                        for (ICompilationParticipant participant : CompilationParticipantManager.getParticipants()) {
                            participant.notifyWorkspaceArtefactDeleted(resource, monitor);
                        }
                    } else if (change.getKind() == IResourceDelta.ADDED) {
                        notifyExtensionsChanged(bundleSymbolicName, monitor);
                    } else {
                        // Every other kind, such as a change of content, goes through the artefact
                        // lookup by path.
                        notifyArtefactChanged(bundleSymbolicName, resource, monitor);
                    }
                } else if (resource.getType() == IResource.FILE && "MANIFEST.MF".equals(resource.getName())) {
                    // the required bundles, hence the accessible artefacts, may have changed
                    notifyExtensionsChanged(bundleSymbolicName, monitor);
                }
                // Returning true makes the visitor go down into every folder, so artefacts at any
                // depth are seen.
                return true;
            });
        }
        for (ICompilationParticipant participant : CompilationParticipantManager.getParticipants()) {
            participant.buildFinished(project);
        }
        // Null asks the platform for no deltas of other projects on the next build.
        return null;
    }

    @Override
    protected void clean(IProgressMonitor monitor) {
        for (ICompilationParticipant participant : CompilationParticipantManager.getParticipants()) {
            participant.cleanStarting(getProject());
        }
    }

    /**
     * Reports each generation artefact of the bundle whose path equals the file's project-relative
     * path; a file at models/a.pkg matches an artefact whose path is "models/a.pkg", and when none
     * matches, nothing is sent.
     */
    private static void notifyArtefactChanged(String bundleSymbolicName, IResource resource, IProgressMonitor monitor)
            throws CoreException {
        String path = resource.getProjectRelativePath().toString();
        for (MSArtefact artefact : IArtefactUtils.INSTANCE.getArtefacts(bundleSymbolicName)) {
            if (artefact instanceof MSGenerationArtefact && path.equals(artefact.getPath())) {
                for (ICompilationParticipant participant : CompilationParticipantManager.getParticipants()) {
                    participant.notifyWorkspaceArtefactChanged((MSGenerationArtefact) artefact,
                            resource.getModificationStamp(), monitor);
                }
            }
        }
    }

    private static void notifyExtensionsChanged(String bundleSymbolicName, IProgressMonitor monitor) throws CoreException {
        for (ICompilationParticipant participant : CompilationParticipantManager.getParticipants()) {
            participant.notifyWorkspacePluginExtensionsChanged(bundleSymbolicName, monitor);
        }
    }
}
