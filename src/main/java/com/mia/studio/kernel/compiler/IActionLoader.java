package com.mia.studio.kernel.compiler;

/**
 * Loads the compiled script classes of one generator.
 */
public interface IActionLoader {

    /**
     * @param className
     *            the qualified name of a compiled script class
     * @return the class
     * @throws ClassNotFoundException
     *             if the generator has no such class
     */
    Class<?> loadClass(String className) throws ClassNotFoundException;
}
