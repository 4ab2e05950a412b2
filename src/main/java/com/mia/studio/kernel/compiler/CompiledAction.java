package com.mia.studio.kernel.compiler;

/**
 * The Java class compiled from a script. It has a public no-argument constructor.
 */
public interface CompiledAction {

    /**
     * Runs the script.
     *
     * @param arguments
     *            the object the script applies to, the context, the services manager, then the
     *            script's own parameters
     * @return what the script returns (null for a script returning nothing)
     */
    Object evaluate(Object[] arguments);
}
