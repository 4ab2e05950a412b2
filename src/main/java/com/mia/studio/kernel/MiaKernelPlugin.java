package com.mia.studio.kernel;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the script kernel: the compiled scripts' log and debug options, and the owner of
 * the "com.mia.studio.kernel.*" markers. It is started and stopped with the generation plug-in.
 */
public class MiaKernelPlugin extends Plugin {

    private static MiaKernelPlugin plugin;

    /**
     * @return the started plug-in, or null outside a running host
     */
    public static MiaKernelPlugin getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }
}
