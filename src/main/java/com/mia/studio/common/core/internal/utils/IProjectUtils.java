package com.mia.studio.common.core.internal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Generator projects of the workspace, found by bundle symbolic name through the plug-in models
 * of PDE.
 * <p>
 * A generator is a plug-in project: its bundle symbolic name is the one its MANIFEST declares,
 * and there is no nature of its own.
 */
public final class IProjectUtils {

    /**
     * The nature of PDE plug-in projects.
     */
    private static final String PLUGIN_NATURE = "org.eclipse.pde.PluginNature";

    private static final String PLUGIN_ID = "com.mia.studio.generation";

    private IProjectUtils() {
    }

    /**
     * Checks that the bundle is a plug-in project of the workspace or a bundle of the target.
     *
     * @throws CoreException when it is neither
     */
    public static void projectOrBundleExists(String bundleSymbolicName) throws CoreException {
        if (PluginRegistry.findModel(bundleSymbolicName) == null) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No plug-in project of the workspace and no installed bundle is named "
                    + bundleSymbolicName));
        }
    }

    /**
     * The same as {@link #findProjectBySymbolicName(String)}.
     */
    public static IProject getProjectBySymbolicName(String bundleSymbolicName) throws CoreException {
        return findProjectBySymbolicName(bundleSymbolicName);
    }

    /**
     * @return the open plug-in project of the workspace whose bundle has that symbolic name, or
     *         null when the bundle is not one (an installed bundle, or none)
     */
    public static IProject findProjectBySymbolicName(String bundleSymbolicName) throws CoreException {
        IPluginModelBase model = PluginRegistry.findModel(bundleSymbolicName);
        return model == null ? null : getProject(model);
    }

    /**
     * @return the workspace project of a plug-in model, or null for a model of an installed bundle
     */
    public static IProject getProject(IPluginModelBase model) {
        IResource resource = model.getUnderlyingResource();
        return resource == null ? null : resource.getProject();
    }

    /**
     * Reads the symbolic name from the project's plug-in model, or, when PDE has no model for it
     * (as while the project is being closed or deleted), from its META-INF/MANIFEST.MF.
     *
     * @return the bundle symbolic name, or null when the project is not a plug-in project
     */
    public static String getBundleSymbolicName(IProject project) {
        IPluginModelBase model = PluginRegistry.findModel(project);
        if (model != null) {
            return model.getPluginBase().getId();
        }
        IFile manifest = project.getFile("META-INF/MANIFEST.MF");
        if (!manifest.exists()) {
            return null;
        }
        try (InputStream in = manifest.getContents()) {
            Map<String, String> headers = ManifestElement.parseBundleManifest(in, null);
            ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_SYMBOLICNAME,
                    headers.get(Constants.BUNDLE_SYMBOLICNAME));
            return elements == null || elements.length == 0 ? null : elements[0].getValue();
        } catch (CoreException | IOException | BundleException e) {
            return null;
        }
    }

    /**
     * Tells whether the project may be a generator, whose closing, deletion or change of
     * dependencies concerns the loaded generators: an open plug-in project.
     */
    public static boolean hasMiaStudioNature(IProject project) {
        try {
            return project.isOpen() && project.hasNature(PLUGIN_NATURE);
        } catch (CoreException e) {
            return false;
        }
    }

    /**
     * @return true when the bundle is a plug-in project of the workspace
     */
    public static boolean isWorskpaceProject(String bundleSymbolicName) {
        try {
            return findProjectBySymbolicName(bundleSymbolicName) != null;
        } catch (CoreException e) {
            return false;
        }
    }

    /**
     * @return true when the bundle is a plug-in project of the workspace and PDE's target platform
     *         is another one than the running platform
     */
    public static boolean isWorkspaceProjectAndTargetPlaformExists(String bundleSymbolicName) {
        return isWorskpaceProject(bundleSymbolicName) && isTargetPlatformSet();
    }

    /**
     * The target platform is the running platform as long as each of its bundles (PDE's external
     * models) is a bundle of the running framework, of the same version; that holds for PDE's
     * default target and for a target made of the running bundles.
     */
    private static boolean isTargetPlatformSet() {
        for (IPluginModelBase model : PluginRegistry.getExternalModels()) {
            if (!isRunning(model.getPluginBase().getId(), model.getPluginBase().getVersion())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRunning(String bundleSymbolicName, String version) {
        Bundle[] bundles = Platform.getBundles(bundleSymbolicName, null);
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                if (bundle.getVersion().equals(Version.parseVersion(version))) {
                    return true;
                }
            }
        }
        return false;
    }
}
