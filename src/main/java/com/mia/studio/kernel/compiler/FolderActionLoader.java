package com.mia.studio.kernel.compiler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the compiled scripts of a workspace generator from its class folder, before asking the
 * engine's class loader, so that the classes of the last compilation are the ones run.
 */
class FolderActionLoader extends URLClassLoader implements IActionLoader {

    FolderActionLoader(File classFolder, ClassLoader parent) {
        super(new URL[] { toURL(classFolder) }, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> result = findLoadedClass(name);
            if (result == null) {
                try {
                    result = findClass(name);
                } catch (ClassNotFoundException e) {
                    result = getParent().loadClass(name);
                }
            }
            if (resolve) {
                resolveClass(result);
            }
            return result;
        }
    }

    private static URL toURL(File classFolder) {
        try {
            return classFolder.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
