package com.mia.studio.generation;

import java.net.URL;
import java.security.CodeSource;
import java.util.Map;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Finds the bundle of a class that comes from a host bundle's nested jar (unpacked beside the class
 * path), which Atomos does not map to its bundle.
 */
public class NestedJarBundles implements FrameworkUtilHelper {

    /** The nested jars, by file name, and the symbolic names of the bundles holding them. */
    private static final Map<String, String> OWNERS =
            Map.of("jdimodel.jar", "org.eclipse.jdt.debug", "pdebuild.jar", "org.eclipse.pde.build");

    /** The running framework's context, set by {@link HeadlessRun#boot}. */
    static volatile BundleContext context;

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        BundleContext current = context;
        CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
        URL location = source == null ? null : source.getLocation();
        if (current == null || location == null) {
            return Optional.empty();
        }
        String path = location.getPath();
        String owner = OWNERS.get(path.substring(path.lastIndexOf('/') + 1));
        if (owner == null) {
            return Optional.empty();
        }
        for (Bundle bundle : current.getBundles()) {
            if (owner.equals(bundle.getSymbolicName())) {
                return Optional.of(bundle);
            }
        }
        return Optional.empty();
    }
}
