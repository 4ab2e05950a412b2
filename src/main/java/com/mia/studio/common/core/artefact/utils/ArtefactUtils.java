/*
 * Discovers the package (.pkg) and profile (.prf) files of bundles through PDE's plug-in registry,
 * builds an artefact object for each, and opens those files on demand. Each public search takes a
 * Scriptor, from the caller or from the generation plug-in, looks up a plug-in model and passes it
 * to readArtefacts. That method lists paths with getArtefactPaths, from a workspace project or
 * from an installed folder or jar, and reads each header through getInputStream. The results are
 * then narrowed by the authoring filter and the caller's IArtefactFilter. The class keeps no state
 * of its own beyond constants.
 */
package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.generic.Scriptor;

/**
 * The artefact discovery over PDE's plug-in models: a bundle is a plug-in project of the workspace
 * when its model has an underlying resource (PDE prefers the workspace project to an installed
 * bundle of the same name), else an installed bundle, a folder or a jar at the model's install
 * location. Its artefacts are its files ending in ".pkg" (packages) and ".prf" (profiles); derived
 * and team-private resources of a project are skipped.
 */
final class ArtefactUtils implements IArtefactUtils, IArtefactUtilsExtension {

    /**
     * Plug-in id set on every error Status this class builds.
     */
    private static final String PLUGIN_ID = "com.mia.studio.generation";

    private static final String PACKAGE_EXTENSION = ".pkg";

    private static final String PROFILE_EXTENSION = ".prf";

    public List<MSArtefact> getArtefacts(String bundleSymbolicName) throws CoreException {
        // The result of this check is not used; the lookup below goes ahead either way.
        IProjectUtils.projectOrBundleExists(bundleSymbolicName);
        Scriptor scriptor = getPluginScriptor();
        if (scriptor == null) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "The generation plug-in is not started"));
        }
        return readArtefacts(scriptor, PluginRegistry.findModel(bundleSymbolicName));
    }

    public List<MSArtefact> computeAccessibleArtefacts(String bundleSymbolicName, IProgressMonitor monitor) {
        // The default filter keeps everything, so only the authoring filter narrows the result.
        return computeAccessibleArtefacts(bundleSymbolicName, new IArtefactFilter.Default(), monitor);
    }

    public <T extends MSArtefact> List<T> computeAccessibleArtefacts(String bundleSymbolicName, IArtefactFilter filter,
            IProgressMonitor monitor) {
        Scriptor scriptor = getPluginScriptor();
        if (scriptor == null) {
            // Without the plug-in's Scriptor this overload returns an empty list, whereas
            // getArtefacts throws.
            return new ArrayList<T>();
        }
        return computeAccessibleArtefacts(scriptor, bundleSymbolicName, filter, monitor);
    }

    public List<MSArtefact> computeAccessibleArtefacts(Scriptor scriptor, String bundleSymbolicName, IProgressMonitor monitor) {
        return computeAccessibleArtefacts(scriptor, bundleSymbolicName, new IArtefactFilter.Default(), monitor);
    }

    /**
     * The bundles are read in the order of {@link PluginUtils#getWorkspaceRequired}, after the
     * bundle itself.
     */
    @SuppressWarnings("unchecked")
    public <T extends MSArtefact> List<T> computeAccessibleArtefacts(Scriptor scriptor, String bundleSymbolicName,
            IArtefactFilter filter, IProgressMonitor monitor) {
        List<T> result = new ArrayList<T>();
        // An unknown bundle yields an empty list before its requirements are looked up.
        if (PluginRegistry.findModel(bundleSymbolicName) == null) {
            return result;
        }
        List<String> bundles = new ArrayList<String>();
        bundles.add(bundleSymbolicName);
        bundles.addAll(PluginUtils.getWorkspaceRequired(bundleSymbolicName, monitor));
        // One tick per bundle, including bundles whose model is not found, so the monitor always
        // reaches its total.
        SubMonitor subMonitor = SubMonitor.convert(monitor, bundles.size());
        for (String bundle : bundles) {
            IPluginModelBase model = PluginRegistry.findModel(bundle);
            if (model != null) {
                for (MSArtefact artefact : readArtefacts(scriptor, model)) {
                    if (isAuthorized(scriptor, artefact) && filter.accept(artefact)) {
                        // The cast is unchecked, so a T the artefacts are not an instance of fails
                        // only where the caller uses the element.
                        result.add((T) artefact);
                    }
                }
            }
            subMonitor.worked(1);
        }
        return result;
    }

    public InputStream getInputStream(MSArtefact artefact) throws CoreException {
        IPluginModelBase model = PluginRegistry.findModel(artefact.getBundleSymbolicName());
        if (model == null || artefact.getPath() == null) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No file for the artefact " + artefact));
        }
        // A workspace project wins over the install location, matching the order getArtefactPaths
        // uses, so the same path resolves to the same file.
        IProject project = IProjectUtils.getProject(model);
        if (project != null) {
            return project.getFile(artefact.getPath()).getContents();
        }
        File location = new File(model.getInstallLocation());
        try {
            if (location.isDirectory()) {
                return new FileInputStream(new File(location, artefact.getPath()));
            }
            // The jar stays open past this method; the stream returned below owns it and closes
            // it.
            final ZipFile jar = new ZipFile(location);
            ZipEntry entry = jar.getEntry(artefact.getPath());
            if (entry == null) {
                // No stream will own the jar on this path, so it is closed here before failing.
                jar.close();
                throw new IOException(artefact.getPath() + " is not in " + location);
            }
            // Closing the entry stream also closes the zip file, and the finally block closes the
            // zip even when closing the entry stream throws.
            return new FilterInputStream(jar.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        jar.close();
                    }
                }
            };
        } catch (IOException e) {
            // Any I/O failure, including a missing file in a folder bundle, reaches the caller as
            // a CoreException that keeps the cause.
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot open the artefact " + artefact, e));
        }
    }

    public IFile getWorkspaceFile(MSArtefact artefact) {
        if (artefact == null || artefact.getPath() == null) {
            return null;
        }
        IPluginModelBase model = PluginRegistry.findModel(artefact.getBundleSymbolicName());
        IProject project = model == null ? null : IProjectUtils.getProject(model);
        // An IFile is only a handle, so a file may be returned even when it no longer exists in
        // the project.
        return project == null ? null : project.getFile(artefact.getPath());
    }

    public List<MSArtefact> findAllArtefacts(boolean withAuthoringFilter, IArtefactFilter filter) {
        List<MSArtefact> result = new ArrayList<MSArtefact>();
        Scriptor scriptor = getPluginScriptor();
        if (scriptor == null) {
            return result;
        }
        // Every active model is read, so this costs a header read for each artefact of every
        // plug-in.
        for (IPluginModelBase model : PluginRegistry.getActiveModels()) {
            for (MSArtefact artefact : readArtefacts(scriptor, model)) {
                // The authoring filter is optional here, but the caller's filter is applied in
                // every case.
                if ((!withAuthoringFilter || isAuthorized(scriptor, artefact)) && filter.accept(artefact)) {
                    result.add(artefact);
                }
            }
        }
        return result;
    }

    public MSArtefact findArtefact(String bundleSymbolicName, String name) {
        return findArtefact(bundleSymbolicName, name, true);
    }

    public MSArtefact findArtefactWithoutAuthoringFilter(String bundleSymbolicName, String name) {
        return findArtefact(bundleSymbolicName, name, false);
    }

    /**
     * Looks among the bundle's own artefacts, with the plug-in's Scriptor.
     */
    private MSArtefact findArtefact(String bundleSymbolicName, String name, boolean withAuthoringFilter) {
        IPluginModelBase model = PluginRegistry.findModel(bundleSymbolicName);
        Scriptor scriptor = getPluginScriptor();
        if (model == null || scriptor == null) {
            return null;
        }
        for (MSArtefact artefact : readArtefacts(scriptor, model)) {
            // The name must not be null; the first match in path order wins, so duplicate logical
            // names resolve to the lexically first path.
            if (name.equals(artefact.getName()) && (!withAuthoringFilter || isAuthorized(scriptor, artefact))) {
                return artefact;
            }
        }
        return null;
    }

    /**
     * The authoring filter: the Scriptor's metamodel repository must serve the artefact's
     * metamodel, which it does only for the metamodels its edition allows.
     */
    private static boolean isAuthorized(Scriptor scriptor, MSArtefact artefact) {
        // Artefacts built by readArtefacts are all MSGenerationArtefact, so this rejects only
        // artefacts from elsewhere.
        if (!(artefact instanceof MSGenerationArtefact)) {
            return false;
        }
        String metamodelName = ((MSGenerationArtefact) artefact).getMetamodelName();
        // An artefact whose header gave no metamodel name never passes.
        return metamodelName != null && scriptor.getMetaModelRepository().getMetamodel(metamodelName) != null;
    }

    private static Scriptor getPluginScriptor() {
        MiaGenerationPlugin plugin = MiaGenerationPlugin.getDefault();
        return plugin == null ? null : plugin.getScriptor();
    }

    /**
     * Creates the artefacts of a bundle, in path order, and fills them from their headers with the
     * Scriptor's readers. An artefact whose header cannot be read is logged and left out.
     */
    private List<MSArtefact> readArtefacts(Scriptor scriptor, IPluginModelBase model) {
        // The plug-in id of the model becomes the artefact's bundle symbolic name, which
        // getInputStream later uses to find the model again.
        String bundleSymbolicName = model.getPluginBase().getId();
        List<MSArtefact> artefacts = new ArrayList<MSArtefact>();
        for (String path : getArtefactPaths(model)) {
            MSGenerationArtefact artefact;
            // Every listed path ends in one of the two extensions, so any path that is not a
            // package is a profile.
            if (path.endsWith(PACKAGE_EXTENSION)) {
                artefact = GenerationFactory.eINSTANCE.createMSPackage();
            } else {
                artefact = GenerationFactory.eINSTANCE.createMSProfile();
            }
            artefact.setBundleSymbolicName(bundleSymbolicName);
            artefact.setPath(path);
            // The path must be set before this call, since getInputStream resolves the file from
            // it; try-with-resources closes the stream, and for a jar the zip file with it.
            try (InputStream in = getInputStream(artefact)) {
                if (artefact instanceof MSPackage) {
                    scriptor.getResourceReaderFactory().createPackageReader().buildPackageInfo((MSPackage) artefact, in);
                } else {
                    scriptor.getResourceReaderFactory().createProfileReader().buildProfileInfo((MSProfile) artefact, in);
                }
                // Added only after its reader succeeds; a CoreException or IOException skips just
                // this artefact, while other runtime exceptions reach the caller.
                artefacts.add(artefact);
            } catch (CoreException | IOException e) {
                MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
            }
        }
        return artefacts;
    }

    /**
     * @return the sorted paths of the bundle's artefact files, relative to the project or to the
     *         bundle's root
     */
    private static List<String> getArtefactPaths(IPluginModelBase model) {
        // Same precedence as getInputStream: a workspace project is read from the workspace, not
        // from its install location.
        IProject project = IProjectUtils.getProject(model);
        if (project != null) {
            return getProjectArtefactPaths(project);
        }
        String location = model.getInstallLocation();
        // A model with neither a project nor an install location has no artefacts.
        if (location == null) {
            return Collections.emptyList();
        }
        return getInstalledArtefactPaths(new File(location));
    }

    private static List<String> getProjectArtefactPaths(IProject project) {
        final List<String> paths = new ArrayList<String>();
        if (project.isAccessible()) {
            try {
                project.accept(proxy -> {
                    // Returning false also skips the children, so a derived or team-private folder
                    // hides everything below it.
                    if (proxy.isDerived() || proxy.isTeamPrivateMember()) {
                        return false;
                    }
                    if (proxy.getType() == IResource.FILE && isArtefactName(proxy.getName())) {
                        // The full path starts with the project name, so removing one segment
                        // makes it project-relative, for example /gen/model/a.pkg becomes
                        // model/a.pkg.
                        paths.add(proxy.requestFullPath().removeFirstSegments(1).toString());
                    }
                    return true;
                }, IResource.NONE);
            } catch (CoreException e) {
                // On a visit failure the paths gathered so far are still sorted and returned.
                MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
            }
        }
        // Natural String order, so upper case sorts before lower case and "B.pkg" comes before
        // "a.pkg".
        Collections.sort(paths);
        return paths;
    }

    private static List<String> getInstalledArtefactPaths(File location) {
        List<String> paths = new ArrayList<String>();
        try {
            if (location.isDirectory()) {
                Path root = location.toPath();
                try (Stream<Path> files = Files.walk(root)) {
                    // Paths are made relative to the bundle root with '/' separators, matching jar
                    // entry names and getInputStream, for example model\a.pkg on Windows becomes
                    // model/a.pkg.
                    files.filter(file -> Files.isRegularFile(file) && isArtefactName(file.getFileName().toString()))
                            .forEach(file -> paths.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
                }
            } else if (location.isFile()) {
                try (ZipFile jar = new ZipFile(location)) {
                    for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        ZipEntry entry = entries.nextElement();
                        // Entry names are full paths from the jar root, and only the suffix is
                        // tested.
                        if (!entry.isDirectory() && isArtefactName(entry.getName())) {
                            paths.add(entry.getName());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is logged, and whatever was listed before it is still returned.
            MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
        }
        Collections.sort(paths);
        return paths;
    }

    private static boolean isArtefactName(String name) {
        // The match is case-sensitive, so A.PKG is not an artefact.
        return name.endsWith(PACKAGE_EXTENSION) || name.endsWith(PROFILE_EXTENSION);
    }
}
