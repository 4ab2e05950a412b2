package com.mia.studio.kernel.compiler;

/**
 * A parameter of the Java method of a script: a name and a Java type name.
 */
public class ActionParameter {

    private final String name;

    private final String javaTypeName;

    private final boolean system;

    /**
     * A parameter declared by the script.
     */
    public ActionParameter(String name, String javaTypeName) {
        this(name, javaTypeName, false);
    }

    /**
     * @param system
     *            true for the parameters every script has (current, context, manager)
     */
    public ActionParameter(String name, String javaTypeName, boolean system) {
        this.name = name;
        this.javaTypeName = javaTypeName;
        this.system = system;
    }

    public ActionParameter(String name, Class<?> type, boolean system) {
        this(name, type.getName(), system);
    }

    public String getName() {
        return name;
    }

    public String getJavaTypeName() {
        return javaTypeName;
    }

    /**
     * @return true for a parameter every script has, false for one the script declares
     */
    public boolean isSystem() {
        return system;
    }
}
