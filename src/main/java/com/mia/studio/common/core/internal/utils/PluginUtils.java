package com.mia.studio.common.core.internal.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

/**
 * Bundle dependencies as the plug-in models of the workspace (PDE) declare them.
 */
public final class PluginUtils {

    private PluginUtils() {
    }

    /**
     * Lists the bundles that a bundle requires, directly or through other required bundles, as
     * declared by the workspace's plug-in models (its plug-in projects and the target's bundles).
     * A required bundle that has no model is left out, and so are the bundles it would require.
     *
     * @param bundleSymbolicName the requiring bundle; it is not in the result
     * @param monitor may be null; only its cancellation is looked at
     * @return the symbolic names, nearest first; empty when the bundle has no model
     */
    public static List<String> getWorkspaceRequired(String bundleSymbolicName, IProgressMonitor monitor) {
        Set<String> required = new LinkedHashSet<String>();
        List<String> toVisit = new ArrayList<String>();
        toVisit.add(bundleSymbolicName);
        for (int i = 0; i < toVisit.size(); i++) {
            if (monitor != null && monitor.isCanceled()) {
                break;
            }
            IPluginModelBase model = PluginRegistry.findModel(toVisit.get(i));
            if (model == null) {
                continue;
            }
            for (IPluginImport anImport : model.getPluginBase().getImports()) {
                String id = anImport.getId();
                if (!id.equals(bundleSymbolicName) && PluginRegistry.findModel(id) != null && required.add(id)) {
                    toVisit.add(id);
                }
            }
        }
        return new ArrayList<String>(required);
    }
}
