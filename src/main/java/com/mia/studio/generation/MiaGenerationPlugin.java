package com.mia.studio.generation;

import com.mia.gen.modules.licenses.BatchModuleConnectionListenerFactory;
import com.mia.studio.kernel.MiaKernelPlugin;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;

/**
 * The activator of the generation plug-in. It owns the plug-in's Scriptor, of the edition the
 * plug-in runs without a licence, and starts the kernel plug-in, which shares its bundle.
 */
public class MiaGenerationPlugin extends Plugin {

    private static MiaGenerationPlugin plugin;

    private MiaKernelPlugin kernelPlugin;

    private Scriptor scriptor;

    private BatchModuleConnectionListenerFactory moduleListenerFactory;

    /**
     * @return the started plug-in, or null outside a running host
     */
    public static MiaGenerationPlugin getDefault() {
        return plugin;
    }

    /**
     * @return the plug-in's own Scriptor, null while the plug-in is not started
     */
    public Scriptor getScriptor() {
        return scriptor;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        kernelPlugin = new MiaKernelPlugin();
        kernelPlugin.start(context);
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_COM);
        moduleListenerFactory = new BatchModuleConnectionListenerFactory(scriptor);
    }

    /**
     * Closes the listener factory and the Scriptor (with its project manager, if it made one)
     * before the kernel plug-in stops.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        try {
            moduleListenerFactory.close();
            moduleListenerFactory = null;
            scriptor.close();
            scriptor = null;
            kernelPlugin.stop(context);
            kernelPlugin = null;
        } finally {
            plugin = null;
            super.stop(context);
        }
    }
}
