/*
 * Boots the headless host on target/workspace and checks, in one test, three things: this
 * plug-in's bundle is active and its default instance is set, the kernel plug-in's default
 * instance is set, and the resolver registry holds exactly three resolvers, two of them found by
 * strategy class. It also checks that the kernel's two marker types are problem markers.
 */
package com.mia.studio.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.studio.generation.cartography.internal.DefaultReferenceResolver;
import com.mia.studio.generation.cartography.internal.ReferenceResolverRegistry;
import com.mia.studio.generation.cartography.internal.StaticReferencesToRootScriptsResolver;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.File;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The headless host runs this plug-in with its contributions.
 */
class HostTest
{
    @Test
    void pluginRunsInTheHostWithItsContributions() throws Exception
    {
        // Must run first: the checks below read the bundles, registry and workspace of the host it
        // starts.
        HeadlessRun.boot(new File("target/workspace"));

        Bundle own = FrameworkUtil.getBundle(MiaGenerationPlugin.class);
        assertEquals("com.mia.studio.generation", own.getSymbolicName());
        assertEquals(Bundle.ACTIVE, own.getState());
        assertNotNull(MiaGenerationPlugin.getDefault());
        assertNotNull(MiaKernelPlugin.getDefault());

        // Exact count of contributed resolvers; adding or removing a contribution changes it.
        assertEquals(3, ReferenceResolverRegistry.getResolvers().length);
        assertNotNull(ReferenceResolverRegistry.getResolverByStrategy(DefaultReferenceResolver.class));
        assertNotNull(ReferenceResolverRegistry.getResolverByStrategy(StaticReferencesToRootScriptsResolver.class));

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("host.markers");
        // A project left by an earlier run is deleted, so that create below does not fail on an
        // existing resource.
        if (project.exists())
        {
            project.delete(true, null);
        }
        project.create(null);
        project.open(null);
        // isSubtypeOf follows the declared marker type hierarchy, so each check passes only if
        // that kernel type declares problem as a super type.
        assertTrue(project.createMarker("com.mia.studio.kernel.problem").isSubtypeOf(IMarker.PROBLEM));
        assertTrue(project.createMarker("com.mia.studio.kernel.resolution_problem").isSubtypeOf(IMarker.PROBLEM));
    }
}
